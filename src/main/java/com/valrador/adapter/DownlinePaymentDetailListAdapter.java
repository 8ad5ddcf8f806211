/*
 * Binds each DownlinePaymentDetail in a caller-owned list into a row showing an in or out icon,
 * the date, the amount, the remark and the running balance, with labels translated through the
 * ValraDorApplication. The amount and the balance follow the same display rule: zero and above are
 * grey with a plain figure, and below zero are red with the minus sign replaced by brackets.
 * Delete taps are passed to the listener set through setOnDeleteClickListener, along with the
 * row's current adapter position. The adapter never changes the list itself, so removing the item
 * and notifying the adapter is up to that listener.
 */
package com.valrador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.DownlinePaymentDetail;

import java.util.ArrayList;

public class DownlinePaymentDetailListAdapter extends RecyclerView.Adapter<DownlinePaymentDetailListAdapter.ItemViewHolder> {

    private String mClassName = this.getClass().getSimpleName();

    /**
     * Used for the application lookup and for resolving colours in every bind.
     */
    private Context context;
    /**
     * Reassigned from the context on each bind rather than set in the constructor.
     */
    private ValraDorApplication application;

    /**
     * Kept as the caller's reference, so items the caller adds or removes show up in getItemCount
     * and getItem once the adapter is notified.
     */
    private ArrayList<DownlinePaymentDetail> downlinePaymentDetailArrayList;

    private OnDeleteClickListener onDeleteClickListener;

    public DownlinePaymentDetailListAdapter(Context context, ArrayList<DownlinePaymentDetail> downlinePaymentDetailArrayList) {
        this.context = context;
        this.downlinePaymentDetailArrayList = downlinePaymentDetailArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView while leaving the attaching to the RecyclerView.
        View downlinePaymentDetailItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_downline_payment_detail, parent, false);
        return new ItemViewHolder(downlinePaymentDetailItem);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The context's application must be a ValraDorApplication, or this cast throws
        // ClassCastException. It supplies the translated labels below.
        application = ((ValraDorApplication)context.getApplicationContext());
        // getItem returns Object, so the element is cast back to its model type.
        final DownlinePaymentDetail downlinePaymentDetail = (DownlinePaymentDetail) getItem(position);

        holder.downlinePaymentAmountLabel.setText(application.getLanguageTranslation("M00406") + ": ");
        holder.downlinePaymentDescriptionLabel.setText(application.getLanguageTranslation("M00730") + ": ");
        holder.downlinePaymentBalanceLabel.setText(application.getLanguageTranslation("M00190") + ": ");

        // A payout of exactly zero gets the incoming icon, matching the grey branch below.
        holder.downlinePaymentType.setImageResource((downlinePaymentDetail.getPayout() >= 0) ? R.drawable.payment_in : R.drawable.payment_out);

        holder.downlinePaymentDateTime.setText(downlinePaymentDetail.getDate());

        // Negative amounts are shown in red and wrapped in brackets instead of a minus sign
        if (downlinePaymentDetail.getPayout() >= 0) {
            holder.downlinePaymentAmount.setTextColor(ContextCompat.getColor(context, R.color.grey_2));
            holder.downlinePaymentAmount.setText("$ " + downlinePaymentDetail.getPayoutStr());
        }
        else {
            holder.downlinePaymentAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
            // Example: a payout of -12.5 with a payout string of "-12.50" shows "$ (12.50)";
            // replace strips every minus sign in the string, not only the leading one.
            holder.downlinePaymentAmount.setText("$ (" + downlinePaymentDetail.getPayoutStr().replace("-", "") + ")");
        }

        // An empty remark is shown as a single dash so the field is never blank.
        holder.downlinePaymentDescription.setText(!downlinePaymentDetail.getRemark().equals("") ? downlinePaymentDetail.getRemark() : "-");

        // Same rule as the amount, applied to the balance after this entry; a zero balance stays
        // grey.
        if (downlinePaymentDetail.getBalance() >= 0) {
            holder.downlinePaymentBalance.setTextColor(ContextCompat.getColor(context, R.color.grey_2));
            holder.downlinePaymentBalance.setText("$ " + downlinePaymentDetail.getBalanceStr());
        }
        else {
            holder.downlinePaymentBalance.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.downlinePaymentBalance.setText("$ (" + downlinePaymentDetail.getBalanceStr().replace("-", "") + ")");
        }

        // A new listener replaces the old one on each bind, so a recycled holder never reports the
        // item it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the row's current adapter position. A listener must be set through
                // setOnDeleteClickListener before any row is clicked.
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION comes back when the row has been removed, or when the data changed
                // and a layout is still pending; such taps are dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onDeleteClickListener.onDeleteClicked(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return downlinePaymentDetailArrayList.size();
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException from ArrayList.
     */
    public Object getItem(int position) {
        return downlinePaymentDetailArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first element equal to this item, so the id equals the position
        // unless an earlier element is equal to it.
        return downlinePaymentDetailArrayList.indexOf(getItem(position));
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView downlinePaymentType;
        TextView downlinePaymentDateTime;
        TextView downlinePaymentAmountLabel;
        TextView downlinePaymentAmount;
        TextView downlinePaymentDescriptionLabel;
        TextView downlinePaymentDescription;
        TextView downlinePaymentBalanceLabel;
        TextView downlinePaymentBalance;
        LinearLayout deleteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);

            downlinePaymentType = itemView.findViewById(R.id.downline_payment_type);
            downlinePaymentDateTime = itemView.findViewById(R.id.downline_payment_date_time);
            downlinePaymentAmountLabel = itemView.findViewById(R.id.downline_payment_amount_label);
            downlinePaymentAmount = itemView.findViewById(R.id.downline_payment_amount);
            downlinePaymentDescriptionLabel = itemView.findViewById(R.id.downline_payment_description_label);
            downlinePaymentDescription = itemView.findViewById(R.id.downline_payment_description);
            downlinePaymentBalanceLabel = itemView.findViewById(R.id.downline_payment_balance_label);
            downlinePaymentBalance = itemView.findViewById(R.id.downline_payment_balance);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }

    /**
     * Replaces any earlier listener; one listener serves all rows.
     */
    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnDeleteClickListener {
        void onDeleteClicked(int position);
    }
}
