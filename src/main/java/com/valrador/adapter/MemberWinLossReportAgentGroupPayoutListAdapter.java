/*
 * Renders each agent group payout as a card with the agent linkage path, the total payout and a
 * hand-built nested list beneath it. For every payout detail, a play slip view with its date and
 * payout is inflated. Inside each slip goes one row per number, showing the company icon, number,
 * bet and package, plus the winning amount and prize type when the number won. The nested views
 * are not recycled: each bind empties the card's container and inflates every slip and number row
 * again, so bind work grows with the number of entries in the item. Money amounts go through
 * General.numberFormat with the application's credit decimal places, prefixed by a dollar sign.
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
import com.valrador.model.MemberWinLossReportAgentGroupPayout;
import com.valrador.model.MemberWinLossReportAgentGroupPayoutDetail;
import com.valrador.model.MemberWinLossReportAgentGroupPayoutDetailNumber;
import com.valrador.util.CompanyUtil;
import com.valrador.util.General;

import java.util.ArrayList;

public class MemberWinLossReportAgentGroupPayoutListAdapter extends RecyclerView.Adapter<MemberWinLossReportAgentGroupPayoutListAdapter.ItemViewHolder> {

    private String mClassName = this.getClass().getSimpleName();

    private Context context;
    private ValraDorApplication application;

    /**
     * Kept as the caller's reference; the adapter only reads it.
     */
    private ArrayList<MemberWinLossReportAgentGroupPayout> memberWinLossReportAgentGroupPayoutArrayList;

    public MemberWinLossReportAgentGroupPayoutListAdapter(Context context, ArrayList<MemberWinLossReportAgentGroupPayout> memberWinLossReportAgentGroupPayoutArrayList) {
        this.context = context;
        this.memberWinLossReportAgentGroupPayoutArrayList = memberWinLossReportAgentGroupPayoutArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so every card uses the same layout.
        View memberWinLossReportPayoutItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_member_win_loss_report_agent_group_payout, parent, false);
        return new ItemViewHolder(memberWinLossReportPayoutItem);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The context's application must be a ValraDorApplication. It supplies the translations and
        // the credit decimal places used for every amount.
        application = ((ValraDorApplication)context.getApplicationContext());
        MemberWinLossReportAgentGroupPayout memberWinLossReportAgentGroupPayout = (MemberWinLossReportAgentGroupPayout) getItem(position);

        // Fetched on each bind to inflate the slip and number rows that are added into the card.
        final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Join the agent linkage into a single "a > b > c" path
        ArrayList<String> linkageArrayList = memberWinLossReportAgentGroupPayout.getLinkage();
        String linkageStr = "";
        // Example: linkage ["A", "B", "C"] gives "A > B > C"; a single entry gives just that
        // entry, and an empty list leaves the text empty.
        for (int i=0; i<linkageArrayList.size(); i++) {
            if (i > 0)
                linkageStr += " > ";

            linkageStr += linkageArrayList.get(i);
        }

        holder.reportPayoutLinkage.setText(linkageStr);
        holder.reportPayoutTotalPayout.setText(application.getLanguageTranslation("M00117") + ": $" + General.numberFormat(memberWinLossReportAgentGroupPayout.getTotalPayout(), application.getCreditDecimalPlaces(), true));
        // The holder may be recycled from another card, so its old slip views are removed before
        // new ones are added; without this the slips would pile up.
        holder.reportPayoutPlaySlipLayout.removeAllViews();

        ArrayList<MemberWinLossReportAgentGroupPayoutDetail> payoutDetailArrayList = memberWinLossReportAgentGroupPayout.getPayout();
        for (int i = 0; i < payoutDetailArrayList.size(); i++) {
            final MemberWinLossReportAgentGroupPayoutDetail memberWinLossReportAgentGroupPayoutDetail = payoutDetailArrayList.get(i);

            // Inflated with no root, so layout_ attributes on the XML root are not applied and
            // addView gives the view the container's default layout params.
            View memberWinLossReportPayoutView = mInflater.inflate(R.layout.item_member_win_loss_report_agent_group_payout, null);

            TextView reportPayoutPlaySlipDate = memberWinLossReportPayoutView.findViewById(R.id.report_payout_play_slip_date);
            TextView reportPayoutPayout = memberWinLossReportPayoutView.findViewById(R.id.report_payout_payout);
            LinearLayout reportPayoutPlaySlipDetail = memberWinLossReportPayoutView.findViewById(R.id.report_payout_play_slip_detail);

            reportPayoutPlaySlipDate.setText(memberWinLossReportAgentGroupPayoutDetail.getDate());
            reportPayoutPayout.setText(application.getLanguageTranslation("M00152") + ": $" + General.numberFormat(memberWinLossReportAgentGroupPayoutDetail.getPayout(), application.getCreditDecimalPlaces(), true));
            // Clears any children the slip layout itself declares before the number rows are
            // added.
            reportPayoutPlaySlipDetail.removeAllViews();

            ArrayList<MemberWinLossReportAgentGroupPayoutDetailNumber> payoutDetailNumberArrayList = memberWinLossReportAgentGroupPayoutDetail.getNumberList();
            for (int j = 0; j < payoutDetailNumberArrayList.size(); j++) {
                MemberWinLossReportAgentGroupPayoutDetailNumber memberWinLossReportAgentGroupPayoutDetailNumber = payoutDetailNumberArrayList.get(j);

                View memberWinLossReportPayoutDetailView = mInflater.inflate(R.layout.item_member_win_loss_report_agent_group_payout_detail, null);

                ImageView reportPayoutCompanyIcon = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_company_icon);
                TextView reportPayoutNumber = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number);
                TextView reportPayoutNumberBet = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number_bet);
                LinearLayout reportPayoutWinningLayout = memberWinLossReportPayoutDetailView.findViewById(R.id.report_number_winning_layout);
                TextView reportPayoutNumberWinningAmount = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number_winning_amount);
                TextView reportPayoutNumberWinningPrize = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number_winning_prize);
                TextView reportPayoutNumberPackage = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_number_package);
                View reportPayoutPlaySlipDetailDivider = memberWinLossReportPayoutDetailView.findViewById(R.id.report_payout_play_slip_detail_divider);

                // CompanyUtil maps the number's company name to a drawable resource id for the
                // icon.
                reportPayoutCompanyIcon.setImageResource(CompanyUtil.getCompanyImage(memberWinLossReportAgentGroupPayoutDetailNumber.getCompanyName()));
                reportPayoutNumber.setText(memberWinLossReportAgentGroupPayoutDetailNumber.getNumber());
                reportPayoutNumberBet.setText("$" + General.numberFormat(memberWinLossReportAgentGroupPayoutDetailNumber.getAmount(), application.getCreditDecimalPlaces(), true));
                // Only a payout above zero counts as a win; zero or a negative value hides the
                // winning block.
                if (memberWinLossReportAgentGroupPayoutDetailNumber.getPayout() > 0) {
                    reportPayoutWinningLayout.setVisibility(View.VISIBLE);

                    reportPayoutNumberWinningAmount.setText("$" + General.numberFormat(memberWinLossReportAgentGroupPayoutDetailNumber.getPayout(), application.getCreditDecimalPlaces(), true));
                    reportPayoutNumberWinningPrize.setText("(" + memberWinLossReportAgentGroupPayoutDetailNumber.getWinnerType() + ")");
                }
                else {
                    reportPayoutWinningLayout.setVisibility(View.GONE);

                    // The hidden views still get placeholder text, which is fixed at two decimals
                    // regardless of the credit decimal places.
                    reportPayoutNumberWinningAmount.setText("$0.00");
                    reportPayoutNumberWinningPrize.setText("(-)");
                }
                // The package line is shown for every number, whether it won or not.
                reportPayoutNumberPackage.setText(application.getLanguageTranslation("M00645") + ": " + memberWinLossReportAgentGroupPayoutDetailNumber.getPackageName());

                // No divider after the last number of a play slip
                if (j >= (payoutDetailNumberArrayList.size() - 1))
                    reportPayoutPlaySlipDetailDivider.setVisibility(View.GONE);
                else
                    reportPayoutPlaySlipDetailDivider.setVisibility(View.VISIBLE);

                // Rows are appended in list order; with three numbers, the rows at j = 0 and 1
                // keep their divider and the row at j = 2 has it hidden.
                reportPayoutPlaySlipDetail.addView(memberWinLossReportPayoutDetailView);
            }

            // Each slip is added after all its number rows are in place, in the order of the
            // payout list.
            holder.reportPayoutPlaySlipLayout.addView(memberWinLossReportPayoutView);
        }
    }

    @Override
    public int getItemCount() {
        // One card per group payout; nested slips and numbers do not add to the count.
        return memberWinLossReportAgentGroupPayoutArrayList.size();
    }

    public Object getItem(int position) {
        return memberWinLossReportAgentGroupPayoutArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so the id equals the position unless an earlier
        // element is equal to this one.
        return memberWinLossReportAgentGroupPayoutArrayList.indexOf(getItem(position));
    }

    /**
     * Holds only the card-level views; slip and number views are looked up afresh on each bind
     * because they are inflated then.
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
}
