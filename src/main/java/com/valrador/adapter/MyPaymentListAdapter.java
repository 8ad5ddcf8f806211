/*
 * Shows a paged payment history in which null entries in the held list stand for a loading row
 * with a spinning progress bar, and every other entry is a payment row with an in or out icon,
 * signed amount, subject and date. getItemViewType picks the row kind, and both onCreateViewHolder
 * and onBindViewHolder branch on it. The constructor adds a scroll listener to the RecyclerView
 * that calls the registered OnLoadMoreListener when the scroll state changes while the list cannot
 * scroll further down. The adapter keeps the caller's list by reference, so entries appended to
 * it, including a null placeholder, show up once the adapter is notified.
 */
package com.valrador.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.MyPayment;

import java.util.ArrayList;

public class MyPaymentListAdapter extends RecyclerView.Adapter<MyPaymentListAdapter.ItemViewHolder> {
    private String mClassName = getClass().getSimpleName();

    private static int TYPE_MY_PAYMENT = 1;
    private static int TYPE_LOADING = 2;

    private Context context;
    private OnLoadMoreListener onLoadMoreListener;
    private ValraDorApplication application;
    private int visibleThreshold = 5;
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;
    private ArrayList<MyPayment> myPaymentArrayList;

    public MyPaymentListAdapter(Context context, RecyclerView recyclerView, ArrayList<MyPayment> myPaymentArrayList) {
        this.context = context;
        this.myPaymentArrayList = myPaymentArrayList;
        // The RecyclerView must already have a LinearLayoutManager set before this constructor
        // runs, because the cast happens here, once.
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

                // canScrollVertically(1) is false once the bottom is reached, so onLoadMore fires
                // on each state change there, for example when a drag ends and again when the list
                // settles. The listener can therefore be called more than once for one bottom
                // position, and a list too short to scroll triggers it on any state change.
                if(!recyclerView.canScrollVertically(1) && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The loading layout and the payment layout share one holder class. Views that are absent
        // from the inflated layout stay null in that holder.
        if(viewType == TYPE_LOADING) {
            View loadingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ItemViewHolder(loadingItem);
        }
        else {
            View myPaymentItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_payment, parent, false);
            return new ItemViewHolder(myPaymentItem);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView myPaymentType;
        TextView myPaymentAmount;
        TextView myPaymentSubject;
        TextView myPaymentDateTime;
        ProgressBar progressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);

            myPaymentType = itemView.findViewById(R.id.my_payment_type);
            myPaymentAmount = itemView.findViewById(R.id.my_payment_amount);
            myPaymentSubject = itemView.findViewById(R.id.my_payment_subject);
            myPaymentDateTime = itemView.findViewById(R.id.my_payment_date_time);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        application = (ValraDorApplication) context.getApplicationContext();

        int type = getItemViewType(position);

        if(type == TYPE_LOADING) {
            // Tints the indeterminate drawable with colorPrimary using SRC_IN, which keeps the
            // drawable's shape and replaces its colour.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            holder.progressBar.setIndeterminate(true);
        }
        else {
            MyPayment myPayment = (MyPayment) getItem(position);

            // Zero counts as incoming: amounts of 0 or more get the in icon and grey text, while
            // negative amounts get the out icon and red text.
            holder.myPaymentType.setImageResource(myPayment.getAmount() >= 0.0 ? R.drawable.payment_in : R.drawable.payment_out);

            if(myPayment.getAmount() >= 0.0) {
                holder.myPaymentAmount.setTextColor(ContextCompat.getColor(context, R.color.grey_2));
                holder.myPaymentAmount.setText("$ " + myPayment.getAmountStr());
            }
            else {
                holder.myPaymentAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
                // Negative amounts are shown in parentheses, with minus signs stripped from the
                // preformatted string, so "-12.50" becomes "$ (12.50)". Both branches set the text
                // colour because a recycled holder may still carry the other one.
                holder.myPaymentAmount.setText("$ (" + myPayment.getAmountStr().replace("-","") + ")");
            }
            holder.myPaymentSubject.setText(myPayment.getSubject());
            holder.myPaymentDateTime.setText(myPayment.getDate());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, and this check alone decides the view type.
        if(myPaymentArrayList.get(position) == null) {
            return TYPE_LOADING;
        }
        return TYPE_MY_PAYMENT;
    }

    @Override
    public int getItemCount() {
        return myPaymentArrayList.size();
    }

    public Object getItem(int position) {
        return myPaymentArrayList.get(position);
    }

    public long getItemId(int position) {
        // Returns the index of the first element equal to the item here, which equals the position
        // unless an equal entry comes earlier. For null loading entries it is the index of the
        // first null.
        return myPaymentArrayList.indexOf(getItem(position));
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }
}
