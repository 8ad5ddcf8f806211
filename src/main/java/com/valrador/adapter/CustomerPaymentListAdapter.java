/*
 * Shows a paged list of customer payments in a RecyclerView, where a null list entry is drawn as a
 * loading spinner row. The constructor attaches a scroll listener to the given RecyclerView, whose
 * layout manager must already be a LinearLayoutManager, and that listener calls the load-more
 * callback whenever the scroll state changes while the list cannot scroll further down.
 * getItemViewType chooses the spinner or payment layout by a null check, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Tapping a row's more button stores
 * the row's position, which getPosition returns, and then notifies the more-click listener.
 */
package com.valrador.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.CustomerPayment;

import java.util.ArrayList;

public class CustomerPaymentListAdapter extends RecyclerView.Adapter<CustomerPaymentListAdapter.ItemViewHolder>
{
    private String mClassName = getClass().getSimpleName();

    private ValraDorApplication application;

    private Context context;
    private ArrayList<CustomerPayment> customerPaymentArrayList;

    private OnLoadMoreListener onLoadMoreListener;

    private OnMoreClickListener onMoreClickListener;

    /**
     * getItemViewType returns TYPE_LOADING for null entries and TYPE_CUSTOMER_PAYMENT otherwise,
     * and onCreateViewHolder picks a layout by comparing against TYPE_LOADING only.
     */
    private static int TYPE_CUSTOMER_PAYMENT = 1;
    private static int TYPE_LOADING = 2;

    private int visibleThreshold = 5;
    /**
     * Refreshed from the layout manager on each scroll event.
     */
    private int lastVisibleItem = 0, totalItemCount = 0;

    /**
     * Row position recorded by the more-button click handler and read back through getPosition.
     */
    private int position;

    public CustomerPaymentListAdapter(Context context, RecyclerView recyclerView, ArrayList<CustomerPayment> customerPaymentArrayList)
    {
        this.context = context;
        this.customerPaymentArrayList = customerPaymentArrayList;

        // The cast requires the RecyclerView to have a LinearLayoutManager set before this adapter
        // is built; any other manager type throws ClassCastException here, and with no manager at
        // all the scroll callbacks fail on null.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // Request the next page once the list can no longer scroll down
                if (!recyclerView.canScrollVertically(1))
                {
                    // The callback is optional, so reaching the bottom with no listener set does
                    // nothing. Because the bottom check runs on every scroll state change, a
                    // single drag that ends at the bottom can call it twice, once on dragging and
                    // again on idle, and also whenever content is shorter than the view.
                    if (onLoadMoreListener != null)
                        onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Only the loading type gets the item_loading layout; any other view type value falls
        // through to the payment row layout.
        if (viewType == TYPE_LOADING)
        {
            View loadingItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);

            return new ItemViewHolder(loadingItem);
        }

        else
        {
            View customerPaymentItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_customer_payment, parent, false);

            return new ItemViewHolder(customerPaymentItem);
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position)
    {
        application = (ValraDorApplication) context.getApplicationContext();

        int type = getItemViewType(position);
        if (type == TYPE_LOADING)
        {
            // The spinner is tinted with the primary color on each bind and set to indeterminate.
            holder.progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            holder.progressBar.setIndeterminate(true);
        }

        else
        {
            CustomerPayment customerPayment = (CustomerPayment) getItem(position);
            holder.customerBalanceLabel.setText(application.getLanguageTranslation("M00190") + ": ");

            // The name is appended in parentheses with no space, giving "<phone>(<name>)", only
            // when it is non-empty; an empty name shows the phone alone.
            if (!customerPayment.getName().equals(""))
                holder.customerPhone.setText(customerPayment.getCustomerPhone() + "(" + customerPayment.getName() + ")");
            else
                holder.customerPhone.setText(customerPayment.getCustomerPhone());

            // A balance of zero or above shows as "$ " plus the balance string in grey, while a
            // negative one shows red inside parentheses with every "-" removed.
            if (customerPayment.getBalance() >= 0)
            {
                holder.customerBalance.setTextColor(ContextCompat.getColor(context, R.color.grey_2));
                holder.customerBalance.setText("$ " + customerPayment.getBalanceStr());
            }
            else
            {
                holder.customerBalance.setTextColor(ContextCompat.getColor(context, R.color.red));
                holder.customerBalance.setText("$ (" + customerPayment.getBalanceStr().replace("-", "") + ")");
            }

            holder.moreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The adapter position at tap time is stored before the listener runs, so the
                    // listener can fetch it with getPosition.
                    setPosition(holder.getAdapterPosition());
                    onMoreClickListener.onMoreClicked(position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null entry is drawn as the loading row, so a null placed at the end of the list shows
        // a spinner below the loaded payments.
        return (customerPaymentArrayList.get(position) == null) ?
                TYPE_LOADING : TYPE_CUSTOMER_PAYMENT;
    }

    @Override
    public int getItemCount()
    {
        return customerPaymentArrayList.size();
    }

    public Object getItem(int position)
    {
        return customerPaymentArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the index of the first element equal to the item at this position; equal items
        // share one id.
        return customerPaymentArrayList.indexOf(getItem(position));
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * One holder class serves both layouts: each field is looked up in whichever layout was
     * inflated, so fields missing from that layout are null and onBindViewHolder touches only the
     * ones for its view type.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView customerPhone;
        TextView customerBalanceLabel;
        TextView customerBalance;
        LinearLayout moreButton;
        ProgressBar progressBar;

        public ItemViewHolder(View itemView)
        {
            super(itemView);

            customerPhone = (TextView) itemView.findViewById(R.id.customer_phone);
            customerBalanceLabel = (TextView) itemView.findViewById(R.id.customer_balance_label);
            customerBalance = (TextView) itemView.findViewById(R.id.customer_balance);
            moreButton = (LinearLayout) itemView.findViewById(R.id.more_button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener)
    {
        this.onMoreClickListener = onMoreClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener)
    {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Called each time a scroll state change finds the list at its bottom edge.
     */
    public interface OnLoadMoreListener
    {
        void onLoadMore();
    }

    /**
     * Receives a position when a row's more button is tapped.
     */
    public interface OnMoreClickListener
    {
        void onMoreClicked(int position);
    }
}
