/*
 * Binds each upline-group payout record to a card holding two further levels of views that are
 * built by hand: one row per payout detail (date and payout), and inside each detail one row per
 * bet number (company icon, number, bet, winning amount and prize, package). RecyclerView creates
 * one holder per card through onCreateViewHolder. onBindViewHolder clears the card's play-slip
 * container and refills it on every bind, so the nested rows are inflated afresh each time rather
 * than recycled. Amounts go through General.numberFormat with the application's credit decimal
 * places, and labels come from the application's language translations, so the application object
 * is read on each bind.
 */
package com.valrador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.MemberWinLossReportUplineGroupPayout;
import com.valrador.model.MemberWinLossReportUplineGroupPayoutDetail;
import com.valrador.model.MemberWinLossReportUplineGroupPayoutDetailNumber;
import com.valrador.util.CompanyUtil;
import com.valrador.util.General;

import java.util.ArrayList;

/**
 * The list passed to the constructor is held by reference, not copied, so changes the caller makes
 * to it show up only after the adapter is notified.
 */
public class MemberWinLossReportUplineGroupPayoutListAdapter extends RecyclerView.Adapter<MemberWinLossReportUplineGroupPayoutListAdapter.ItemViewHolder> {
    private String mClassName = getClass().getSimpleName();

    private Context context;
    private ValraDorApplication application;
    private ArrayList<MemberWinLossReportUplineGroupPayout> memberWinLossReportUplineGroupPayoutArrayList;

    public MemberWinLossReportUplineGroupPayoutListAdapter(Context context, ArrayList<MemberWinLossReportUplineGroupPayout> memberWinLossReportUplineGroupPayoutArrayList) {
        this.context = context;
        this.memberWinLossReportUplineGroupPayoutArrayList = memberWinLossReportUplineGroupPayoutArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the card gets the RecyclerView's
        // layout params while RecyclerView itself does the attaching.
        View memberWinLossReportPayoutItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_member_win_loss_report_upline_group_payout, parent, false);
        return new ItemViewHolder(memberWinLossReportPayoutItem);
    }

    /**
     * Holds only the three card-level views. The nested detail and number rows vary in count per
     * item, so onBindViewHolder finds and fills them instead.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView reportPayoutLinkage;
        TextView reportPayoutTotalPayout;
        LinearLayout reportPayoutPlaySlipLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            reportPayoutLinkage = itemView.findViewById(R.id.report_payout_linkage);
            reportPayoutTotalPayout = itemView.findViewById(R.id.report_payout_total_payout);
            reportPayoutPlaySlipLayout = itemView.findViewById(R.id.report_payout_play_slip_layout);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The cast requires the app's Application class to be ValraDorApplication.
        application = (ValraDorApplication) context.getApplicationContext();

        // getItem returns Object, hence the cast. The position must be inside the list bounds.
        MemberWinLossReportUplineGroupPayout memberWinLossReportUplineGroupPayout = (MemberWinLossReportUplineGroupPayout) getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Joins the linkage path with " > ", adding the separator before every element except the
        // first. ["A","B","C"] gives "A > B > C", a single element gives just that element, and an
        // empty list leaves the text empty.
        ArrayList<String> linkageArrayList = memberWinLossReportUplineGroupPayout.getLinkage();
        String linkageStr = "";
        for(int i=0;i<linkageArrayList.size();i++) {
            if(i > 0) {
                linkageStr += " > ";
            }
            linkageStr += linkageArrayList.get(i);
        }
        holder.reportPayoutLinkage.setText(linkageStr);
        // The label translated from key M00117 is followed by a literal dollar sign and the total,
        // formatted to the application's credit decimal places.
        holder.reportPayoutTotalPayout.setText(application.getLanguageTranslation("M00117") + ": $" + General.numberFormat(memberWinLossReportUplineGroupPayout.getTotalPayout(), application.getCreditDecimalPlaces(), true));
        // Holders are recycled, so the container may still hold the detail rows of the item bound
        // before. Without this clear, those rows would stay and the new ones would be appended
        // after them.
        holder.reportPayoutPlaySlipLayout.removeAllViews();

        ArrayList<MemberWinLossReportUplineGroupPayoutDetail> payoutDetailArrayList = memberWinLossReportUplineGroupPayout.getPayout();
        for(int i=0;i<payoutDetailArrayList.size();i++) {
            final MemberWinLossReportUplineGroupPayoutDetail memberWinLossReportUplineGroupPayoutDetail = payoutDetailArrayList.get(i);
            // Inflated with a null parent, so layout attributes on that layout's root are not
            // applied. The addView call further down gives the row the container's default layout
            // params instead.
            View memberWinLossReportPayoutView = mInflater.inflate(R.layout.item_member_win_loss_report_upline_group_payout,null);

            TextView reportPayoutPlaySlipDate = memberWinLossReportPayoutView.findViewById(R.id.report_payout_play_slip_date);
            TextView reportPayoutPayout = memberWinLossReportPayoutView.findViewById(R.id.report_payout_payout);
            LinearLayout reportPayoutPlaySlipDetail = memberWinLossReportPayoutView.findViewById(R.id.report_payout_play_slip_detail);

            reportPayoutPlaySlipDate.setText(memberWinLossReportUplineGroupPayoutDetail.getDate());
            reportPayoutPayout.setText(application.getLanguageTranslation("M00152") + ": $" + General.numberFormat(memberWinLossReportUplineGroupPayoutDetail.getPayout(), application.getCreditDecimalPlaces(), true));
            reportPayoutPlaySlipDetail.removeAllViews();

            ArrayList<MemberWinLossReportUplineGroupPayoutDetailNumber> payoutDetailNumberArrayList = memberWinLossReportUplineGroupPayoutDetail.getNumberList();
            for(int j=0;j<payoutDetailNumberArrayList.size();j++) {
                final MemberWinLossReportUplineGroupPayoutDetailNumber memberWinLossReportUplineGroupPayoutDetailNumber = payoutDetailNumberArrayList.get(j);
                View memberWinLossReportPayoutDetailView = mInflater.inflate(R.layout.item_member_win_loss_report_upline_group_payout_detail,null);

                ImageView reportPayoutCompanyIcon = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_company_icon);
                TextView reportPayoutNumber = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number);
                TextView reportPayoutNumberBet = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number_bet);
                LinearLayout reportPayoutWinningLayout = memberWinLossReportPayoutDetailView.findViewById(R.id.report_number_winning_layout);
                TextView reportPayoutNumberWinningAmount = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number_winning_amount);
                TextView reportPayoutNumberWinningPrize = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number_winning_prize);
                TextView reportPayoutNumberPackage = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number_package);
                View reportPayoutPlaySlipDetailDivider = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_play_slip_detail_divider);

                reportPayoutCompanyIcon.setImageResource(CompanyUtil.getCompanyImage(memberWinLossReportUplineGroupPayoutDetailNumber.getCompanyName()));
                reportPayoutNumber.setText(memberWinLossReportUplineGroupPayoutDetailNumber.getNumber());
                reportPayoutNumberBet.setText("$" + General.numberFormat(memberWinLossReportUplineGroupPayoutDetailNumber.getAmount(), application.getCreditDecimalPlaces(), true));
                // Only a strictly positive payout shows the winning section. A zero or negative
                // payout hides it and writes the placeholders "$0.00" and "(-)" into the hidden
                // views.
                if(memberWinLossReportUplineGroupPayoutDetailNumber.getPayout() > 0.0) {
                    reportPayoutWinningLayout.setVisibility(View.VISIBLE);
                    reportPayoutNumberWinningAmount.setText("$" + General.numberFormat(memberWinLossReportUplineGroupPayoutDetailNumber.getPayout(), application.getCreditDecimalPlaces(), true));
                    reportPayoutNumberWinningPrize.setText("(" + memberWinLossReportUplineGroupPayoutDetailNumber.getWinnerType() + ")");
                }
                else {
                    reportPayoutWinningLayout.setVisibility(View.GONE);
                    reportPayoutNumberWinningAmount.setText("$0.00");
                    reportPayoutNumberWinningPrize.setText("(-)");
                }
                reportPayoutNumberPackage.setText(application.getLanguageTranslation("M00645") + ": " + memberWinLossReportUplineGroupPayoutDetailNumber.getPackageName());

                // Hides the divider under the last number row of this detail only. With three
                // numbers, j = 0 and 1 show it and j = 2 hides it; a list of one hides it at j =
                // 0.
                if(j >= payoutDetailNumberArrayList.size() - 1) {
                    reportPayoutPlaySlipDetailDivider.setVisibility(View.GONE);
                }
                else {
                    reportPayoutPlaySlipDetailDivider.setVisibility(View.VISIBLE);
                }

                reportPayoutPlaySlipDetail.addView(memberWinLossReportPayoutDetailView);
            }

            // Each detail row is attached to the card only after all of its number rows have been
            // added to it.
            holder.reportPayoutPlaySlipLayout.addView(memberWinLossReportPayoutView);
        }
    }

    @Override
    public int getItemCount() {
        return memberWinLossReportUplineGroupPayoutArrayList.size();
    }

    public Object getItem(int position) {
        return memberWinLossReportUplineGroupPayoutArrayList.get(position);
    }

    /**
     * Returns the index of the first element equal to the item at this position. That matches the
     * position unless an equal item appears earlier in the list.
     */
    public long getItemId(int position) {
        return memberWinLossReportUplineGroupPayoutArrayList.indexOf(getItem(position));
    }
}
