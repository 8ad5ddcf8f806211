/*
 * Adapter for a RecyclerView that lists bet winning reports, one row per member, each row filled
 * at bind time with hand-inflated play-slip views that in turn hold one detail view per bet
 * number. A null list entry is drawn as an indeterminate loading spinner instead of a report. The
 * constructor attaches a scroll listener that calls the load-more callback when the list can no
 * longer scroll down, so paging depends on the caller setting that callback and appending to the
 * shared list it passed in.
 */
package com.valrador.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.BetWinningReport;
import com.valrador.model.BetWinningReportConfirmationNumber;
import com.valrador.model.BetWinningReportConfirmationNumberDetail;
import com.valrador.util.CompanyUtil;

import java.util.ArrayList;

public class BetWinningReportListAdapter extends RecyclerView.Adapter<BetWinningReportListAdapter.ItemViewHolder> {

    private String mClassName = getClass().getSimpleName();

    private ValraDorApplication application;
    /**
     * Any view type other than TYPE_LOADING inflates the report layout in onCreateViewHolder.
     */
    private static int TYPE_BET_WINNING = 1;
    private static int TYPE_LOADING = 2;
    private OnLoadMoreListener onLoadMoreListener;
    private int visibleThreshold = 5;
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;

    private Context context;
    /**
     * Held by reference, so items the caller adds or removes show up after it notifies the
     * adapter.
     */
    private ArrayList<BetWinningReport> betWinningReportArrayList;

    public BetWinningReportListAdapter(Context context, RecyclerView recyclerView, ArrayList<BetWinningReport> betWinningReportArrayList) {
        this.context = context;
        this.betWinningReportArrayList = betWinningReportArrayList;

        // The RecyclerView must already have a LinearLayoutManager, since it is cast here and used
        // in every scroll callback.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the bottom is reached, and the check runs
                // on every scroll state change, so one gesture at the bottom, such as dragging
                // then settling, can call onLoadMore more than once.
                if(!recyclerView.canScrollVertically(1) && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @NonNull
    @Override
    public BetWinningReportListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Loading rows use item_loading, whose holder has null report fields.
        if(viewType == TYPE_LOADING) {
            View loadingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new BetWinningReportListAdapter.ItemViewHolder(loadingItem);
        } else {
            View betWinningReportPayoutItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bet_winning_report, parent, false);
            return new BetWinningReportListAdapter.ItemViewHolder(betWinningReportPayoutItem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BetWinningReportListAdapter.ItemViewHolder holder, int position) {
        application = (ValraDorApplication) context.getApplicationContext();

        int type = getItemViewType(position);
        if(type == TYPE_LOADING){
            // The spinner is tinted with colorPrimary using SRC_IN, so only its drawn pixels take
            // the colour.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            holder.progressBar.setIndeterminate(true);
        }else {
            final BetWinningReport betWinningReport = (BetWinningReport) getItem(position);

            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder.reportMemberName.setText(betWinningReport.getName());
            // Holders are recycled, so slips from the previous bind must be removed or they would
            // pile up under the new ones.
            holder.reportPlaySlipLayout.removeAllViews();

            ArrayList<BetWinningReportConfirmationNumber> confirmationNumberArrayList = betWinningReport.getBetWinningReportConfirmationNumbers();

            for(int i = 0; i < confirmationNumberArrayList.size(); i++) {
                BetWinningReportConfirmationNumber betWinningReportConfirmationNumber = confirmationNumberArrayList.get(i);

                View betWinningReportPlaySlipView = mInflater.inflate(R.layout.item_bet_winning_report_play_slip, null);

                TextView reportConfirmationNumber = betWinningReportPlaySlipView.findViewById(R.id.report_confirmation_number);
                TextView reportPackageName = betWinningReportPlaySlipView.findViewById(R.id.report_package_name);
                TextView reportPlaySlipDate = betWinningReportPlaySlipView.findViewById(R.id.report_play_slip_date);
                LinearLayout reportPlaySlipDetail = betWinningReportPlaySlipView.findViewById(R.id.report_play_slip_detail);

                // The confirmation number is appended straight after the translated text with no
                // separator, while the package name gets ": ".
                reportConfirmationNumber.setText(application.getLanguageTranslation("M00161") + betWinningReportConfirmationNumber.getConfirmationNumber());
                reportPackageName.setText(application.getLanguageTranslation("M00645") + ": " + betWinningReportConfirmationNumber.getBetPackage());
                reportPlaySlipDate.setText(betWinningReportConfirmationNumber.getDate());

                reportPlaySlipDetail.removeAllViews();

                ArrayList<BetWinningReportConfirmationNumberDetail> confirmationNumberDetailArrayList = betWinningReportConfirmationNumber.getBetWinningReportConfirmationNumberDetails();


                for(int j = 0; j < confirmationNumberDetailArrayList.size(); j++){
                    BetWinningReportConfirmationNumberDetail betWinningReportConfirmationNumberDetail = confirmationNumberDetailArrayList.get(j);

                    View betWinningReportPlaySlipDetailView = mInflater.inflate(R.layout.item_bet_winning_report_play_slip_detail, null);
                    ImageView reportCompanyIcon = (ImageView) betWinningReportPlaySlipDetailView.findViewById(R.id.report_company_icon);
                    TextView reportNumber = (TextView) betWinningReportPlaySlipDetailView.findViewById(R.id.report_number);
                    TextView reportNumberDrawDate = (TextView) betWinningReportPlaySlipDetailView.findViewById(R.id.report_number_draw_date);
                    LinearLayout reportNumberWinningLayout = (LinearLayout) betWinningReportPlaySlipDetailView.findViewById(R.id.report_number_winning_layout);
                    TextView reportNumberWinningAmount = (TextView) betWinningReportPlaySlipDetailView.findViewById(R.id.report_number_winning_amount);
                    TextView reportNumberWinningPrize = (TextView) betWinningReportPlaySlipDetailView.findViewById(R.id.report_number_winning_prize);
                    TextView reportNumberBetAmount = (TextView) betWinningReportPlaySlipDetailView.findViewById(R.id.report_number_bet_amount);
                    View reportPlaySlipDetailDivider = (View) betWinningReportPlaySlipDetailView.findViewById(R.id.report_play_slip_detail_divider);

                    reportCompanyIcon.setImageResource(CompanyUtil.getCompanyImage(betWinningReportConfirmationNumberDetail.getCompany()));
                    reportNumber.setText(betWinningReportConfirmationNumberDetail.getNumber());
                    reportNumberDrawDate.setText(betWinningReportConfirmationNumberDetail.getDrawDate());

                    // A positive payout shows the winning section with amount and prize type;
                    // otherwise the section is hidden and given placeholder texts, "$0.00" and
                    // "(-)".
                    if(betWinningReportConfirmationNumberDetail.getPayout() > 0) {
                        reportNumberWinningLayout.setVisibility(LinearLayout.VISIBLE);
                        reportNumberWinningAmount.setText("$" + betWinningReportConfirmationNumberDetail.getPayoutStr());
                        reportNumberWinningPrize.setText("(" + betWinningReportConfirmationNumberDetail.getWinnerType() + ")");

                    }else {
                        reportNumberWinningLayout.setVisibility(LinearLayout.GONE);
                        reportNumberWinningAmount.setText("$0.00");
                        reportNumberWinningPrize.setText("(-)");

                    }

                    reportNumberBetAmount.setText("$" + betWinningReportConfirmationNumberDetail.getAmountStr());

                    // Only the last detail hides its divider; with three details, j = 0 and 1 show
                    // it and j = 2 hides it.
                    if(j >= confirmationNumberDetailArrayList.size() - 1) {
                        reportPlaySlipDetailDivider.setVisibility(View.GONE);
                    }
                    else {
                        reportPlaySlipDetailDivider.setVisibility(View.VISIBLE);
                    }

                    reportPlaySlipDetail.addView(betWinningReportPlaySlipDetailView);
                }

                holder.reportPlaySlipLayout.addView(betWinningReportPlaySlipView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes null loading entries, which each take a row.
        return betWinningReportArrayList.size();
    }

    public Object getItem(int position) {
        return betWinningReportArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first entry equal to the one at position, which matches
        // position unless an equal entry appears earlier.
        return betWinningReportArrayList.indexOf(getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        //null object to trigger loading display in onBindView..
        return betWinningReportArrayList.get(position) == null ? TYPE_LOADING : TYPE_BET_WINNING;
    }

    /**
     * Passing null turns the bottom-of-list check into a no-op.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * One holder type serves both layouts: lookups return null for IDs the inflated layout lacks,
     * so onBindViewHolder touches only the fields that match the row's type.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView reportMemberName;
        LinearLayout reportPlaySlipLayout;
        ProgressBar progressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            reportMemberName = (TextView) itemView.findViewById(R.id.report_member_name);
            reportPlaySlipLayout = (LinearLayout) itemView.findViewById(R.id.report_play_slip_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
