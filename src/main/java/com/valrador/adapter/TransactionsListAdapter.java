/*
 * Feeds a RecyclerView with wallet transaction rows and asks for more data through a scroll
 * listener attached in the constructor. A null entry in the list is shown as a loading spinner.
 * Every other entry gets an in or out icon, a signed and colored amount, a subject and a creation
 * time. When the list can no longer scroll down, the registered OnLoadMoreListener is called. Rows
 * come only from the list object passed to the constructor, so new pages must be added to that
 * same list.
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
import com.valrador.model.Transactions;

import java.util.ArrayList;

public class TransactionsListAdapter extends RecyclerView.Adapter<TransactionsListAdapter.ItemViewHolder>{
    private static int TYPE_TRANSACTIONS = 1;
    private static int TYPE_LOADING = 2;

    private ValraDorApplication application;

    private String  mClassName = this.getClass().getSimpleName();

    private Context                        context;
    private ArrayList<Transactions>        transactionsArrayList;
    private OnLoadMoreListener             onLoadMoreListener;
    private int                            visibleThreshold = 5;
    private int                            lastVisibleItem  = 0;
    private int                            totalItemCount   = 0;

    public TransactionsListAdapter(Context context, RecyclerView recyclerView, ArrayList<Transactions> transactionsArrayList) {
        this.context = context;
        this.transactionsArrayList = transactionsArrayList;

        // Precondition: the RecyclerView must already have a LinearLayoutManager, since it is cast
        // here and captured for the scroll callbacks.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Keeps the layout's item count and last visible position up to date on every
                // scroll.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once no content lies below. Each scroll state
                // change at the bottom, or on a list too short to scroll, therefore triggers a
                // load request.
                if (!recyclerView.canScrollVertically(1)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public TransactionsListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Loading and transaction rows share one holder class; views not present in the inflated
        // layout stay null.
        if(viewType ==  TYPE_LOADING) {
            View loadingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            TransactionsListAdapter.ItemViewHolder ivh = new TransactionsListAdapter.ItemViewHolder(loadingItem);
            return ivh;
        } else {
            View transactionsItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_transactions, parent, false);
            TransactionsListAdapter.ItemViewHolder ivh = new TransactionsListAdapter.ItemViewHolder(transactionsItem);
            return ivh;
        }
    }

    public void onBindViewHolder(final TransactionsListAdapter.ItemViewHolder holder, final int position) {
        application = (ValraDorApplication)context.getApplicationContext();

        int        type         = getItemViewType(position);

        if (type == TYPE_LOADING) {
            // Tinted on every bind because holders are recycled between positions.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            holder.progressBar.setIndeterminate(true);
        } else {
            Transactions transactions = (Transactions) getItem(position);

            // A zero amount counts as incoming and gets the in icon.
            holder.transactionsType.setImageResource(transactions.getAmount() >= 0 ? R.drawable.payment_in : R.drawable.payment_out);

            // Negative amounts are shown in red inside parentheses, without the minus sign
            if (transactions.getAmount() >= 0) {
                // Zero and positive amounts show in grey, with the amount string as given.
                holder.transactionsAmount.setTextColor(ContextCompat.getColor(context, R.color.grey_2));
                holder.transactionsAmount.setText("$ " + transactions.getAmountStr());
            } else {
                holder.transactionsAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
                // An amount string of -12.50 becomes $ (12.50); replace removes every minus sign
                // in the string.
                holder.transactionsAmount.setText("$ (" + transactions.getAmountStr().replace("-", "") + ")");
            }

            holder.transactionsSubject.setText(transactions.getSubject());
            holder.transactionsDateTime.setText(transactions.getCreatedAt());
        }
    }

    // A null entry marks the loading row at the end of the list
    public int getItemViewType(int position) {
        return transactionsArrayList.get(position) == null ? TYPE_LOADING : TYPE_TRANSACTIONS;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView    transactionsType;
        TextView     transactionsAmount;
        TextView     transactionsSubject;
        TextView     transactionsDateTime;
        ProgressBar  progressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);

            transactionsType = (ImageView)itemView.findViewById(R.id.transactions_type);
            transactionsAmount = (TextView)itemView.findViewById(R.id.transactions_amount);
            transactionsSubject = (TextView)itemView.findViewById(R.id.transactions_subject);
            transactionsDateTime = (TextView)itemView.findViewById(R.id.transactions_date_time);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Includes any trailing null loading entry, so it counts as a row.
     */
    public int getItemCount() {
        return transactionsArrayList.size();
    }

    public Object getItem(int position) {
        return transactionsArrayList.get(position);
    }

    /**
     * indexOf returns the first equal element, so equal transactions share an id, and a null
     * loading entry maps to the index of the first null.
     */
    public long getItemId(int position) {
        return transactionsArrayList.indexOf(getItem(position));
    }

    /**
     * Invoked by the scroll listener at the bottom of the list; while it is unset, reaching the
     * bottom does nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener){
        onLoadMoreListener = mOnLoadMoreListener;
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }
}
