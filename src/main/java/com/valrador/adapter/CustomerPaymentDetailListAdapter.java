/*
 * Renders one row per payment detail entry in a RecyclerView, showing a direction icon, the date,
 * a signed amount and the running balance, and passes delete taps to a listener. The list is held
 * by reference from the constructor, so a caller that changes it must notify the adapter itself.
 * onCreateViewHolder inflates the row layout, the view holder caches its child views once, and
 * onBindViewHolder fills them from getItem. setOnDeleteClickListener has to be called before any
 * delete control is tapped, because the click handler calls the listener without a null check.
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
import com.valrador.model.CustomerPaymentDetail;

import java.util.ArrayList;

public class CustomerPaymentDetailListAdapter extends RecyclerView.Adapter<CustomerPaymentDetailListAdapter.ItemViewHolder>
{
    private String mClassName = getClass().getSimpleName();

    private ValraDorApplication application;

    private Context context;
    /**
     * The backing list is not copied, so additions or removals made by the caller change what
     * getItemCount and getItem return.
     */
    private ArrayList<CustomerPaymentDetail> customerPaymentDetailArrayList;

    private OnDeleteClickListener onDeleteClickListener;

    public CustomerPaymentDetailListAdapter(Context context, ArrayList<CustomerPaymentDetail> customerPaymentDetailArrayList)
    {
        this.context = context;
        this.customerPaymentDetailArrayList = customerPaymentDetailArrayList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View downlinePaymentDetailItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_customer_payment_detail, parent, false);

        return new ItemViewHolder(downlinePaymentDetailItem);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        // The application is fetched on each bind because it supplies the translated label text
        // used below.
        application = (ValraDorApplication) context.getApplicationContext();

        final CustomerPaymentDetail customerPaymentDetail = (CustomerPaymentDetail) getItem(position);
        // Labels are looked up by message key through the application's translation method, with
        // ": " appended.
        holder.customerPaymentAmountLabel.setText(application.getLanguageTranslation("M00406") + ": ");
        holder.customerPaymentBalanceLabel.setText(application.getLanguageTranslation("M00190") + ": ");
        // A payout of zero counts as incoming, the same as any positive value, so both get the
        // payment_in icon.
        holder.customerPaymentType.setImageResource((customerPaymentDetail.getPayout() >= 0)
                ? R.drawable.payment_in : R.drawable.payment_out);

        holder.customerPaymentDateTime.setText(customerPaymentDetail.getDate());
        // The sign test uses the numeric payout while the text comes from its string form; for
        // example, a payout string "25.00" shows as "$ 25.00" in grey and "-25.00" shows as "$
        // (25.00)" in red.
        if (customerPaymentDetail.getPayout() >= 0)
        {
            holder.customerPaymentAmount.setTextColor(ContextCompat.getColor(context, R.color.grey_2));
            holder.customerPaymentAmount.setText("$ " + customerPaymentDetail.getPayoutStr());
        }
        else
        {
            holder.customerPaymentAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
            // replace strips every "-" in the string, leaving the parentheses as the only sign of
            // a negative value.
            holder.customerPaymentAmount.setText("$ (" + customerPaymentDetail.getPayoutStr().replace("-", "") + ")");
        }

        // Balance follows the same rule as the amount: zero or above in grey, below zero in red
        // inside parentheses.
        if (customerPaymentDetail.getBalance() >= 0)
        {
            holder.customerPaymentBalance.setTextColor(ContextCompat.getColor(context, R.color.grey_2));
            holder.customerPaymentBalance.setText("$ " + customerPaymentDetail.getBalanceStr());
        }
        else
        {
            holder.customerPaymentBalance.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.customerPaymentBalance.setText("$ (" + customerPaymentDetail.getBalanceStr().replace("-", "") + ")");
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read when the tap happens rather than captured at bind time, so
                // a row that has moved since binding reports its current index. NO_POSITION means
                // the holder is being removed or the data changed before the next layout, and the
                // tap is dropped.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION)
                {
                    return;
                }
                onDeleteClickListener.onDeleteClicked(currentPosition);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return customerPaymentDetailArrayList.size();
    }

    public Object getItem(int position)
    {
        return customerPaymentDetailArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the index of the first element equal to the item at this position, so distinct
        // items get their own position as id while duplicates share the id of the first match.
        return customerPaymentDetailArrayList.indexOf(getItem(position));
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        ImageView customerPaymentType;
        TextView customerPaymentDateTime;
        TextView customerPaymentAmountLabel;
        TextView customerPaymentAmount;
        TextView customerPaymentBalanceLabel;
        TextView customerPaymentBalance;
        LinearLayout deleteButton;

        public ItemViewHolder(View itemView)
        {
            super(itemView);

            customerPaymentType = (ImageView) itemView.findViewById(R.id.customer_payment_type);
            customerPaymentDateTime = (TextView) itemView.findViewById(R.id.customer_payment_date_time);
            customerPaymentAmountLabel = (TextView) itemView.findViewById(R.id.customer_payment_amount_label);
            customerPaymentAmount = (TextView) itemView.findViewById(R.id.customer_payment_amount);
            customerPaymentBalanceLabel = (TextView) itemView.findViewById(R.id.customer_payment_balance_label);
            customerPaymentBalance = (TextView) itemView.findViewById(R.id.customer_payment_balance);
            // The delete control is a LinearLayout; its click handler is attached in
            // onBindViewHolder.
            deleteButton = (LinearLayout) itemView.findViewById(R.id.delete_button);
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener)
    {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Receives the adapter position of the row whose delete control was tapped.
     */
    public interface OnDeleteClickListener
    {
        void onDeleteClicked(int position);
    }
}
