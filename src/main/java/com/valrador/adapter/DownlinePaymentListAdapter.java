/*
 * Shows a paged list of DownlinePayment entries, each as a row with a name, a balance and a more
 * button. A null entry in the list stands for a loading row with a tinted spinner. The constructor
 * attaches a scroll listener to the given RecyclerView, which must already use a
 * LinearLayoutManager. That listener asks OnLoadMoreListener for more whenever the scroll state
 * changes while the list cannot scroll further down. The adapter never edits the list, so
 * appending pages and adding or removing the null loading entry belong to the list's owner. A tap
 * on more records the row's adapter position in a field readable through getPosition, then calls
 * OnMoreClickListener.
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
import com.valrador.model.DownlinePayment;

import java.util.ArrayList;

public class DownlinePaymentListAdapter extends RecyclerView.Adapter<DownlinePaymentListAdapter.ItemViewHolder> {

    private String mClassName = this.getClass().getSimpleName();

    private Context context;
    private ValraDorApplication application;

    /**
     * Holds the position recorded by the last more tap; inside onBindViewHolder the method
     * parameter of the same name hides this field.
     */
    private int position;
    private OnMoreClickListener onMoreClickListener;

    private OnLoadMoreListener onLoadMoreListener;
    private int visibleThreshold = 5;
    private int lastVisibleItem = 0, totalItemCount = 0;
    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; any value other than TYPE_LOADING gets the payment layout.
     */
    private static int TYPE_DOWNLINE_PAYMENT = 1;
    private static int TYPE_LOADING = 2;

    private ArrayList<DownlinePayment> downlinePaymentArrayList;

    public DownlinePaymentListAdapter(Context context, RecyclerView recyclerView, ArrayList<DownlinePayment> downlinePaymentArrayList) {
        this.context = context;
        this.downlinePaymentArrayList = downlinePaymentArrayList;

        // The cast throws ClassCastException if the RecyclerView was given another kind of layout
        // manager.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            // Fires on each scroll state change, such as dragging, settling and idle, so one
            // gesture that ends at the bottom can call onLoadMore more than once.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Request the next page once the list can no longer scroll down
                if (!recyclerView.canScrollVertically(1)) {
                    // Nothing is requested until setOnLoadMoreListener has been called.
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Loading rows use their own layout but the same holder class, so holder fields whose
        // views are missing from item_loading are null.
        if(viewType == TYPE_LOADING) {
            View downlinePaymentItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ItemViewHolder(downlinePaymentItem);
        }

        View downlinePaymentItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_downline_payment, parent, false);
        return new ItemViewHolder(downlinePaymentItem);

    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The context's application must be a ValraDorApplication; it supplies the balance label
        // translation.
        application = ((ValraDorApplication)context.getApplicationContext());

        int type = getItemViewType(position);
        if (type == TYPE_LOADING) {
            // SRC_IN keeps the spinner's shape and alpha but paints it in the primary colour.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            holder.progressBar.setIndeterminate(true);
        }
        else {
            // Only non-null entries reach this branch, so the cast and getters act on a real
            // payment.
            final DownlinePayment downlinePayment = (DownlinePayment) getItem(position);
            holder.downlinePaymentBalanceLabel.setText(application.getLanguageTranslation("M00190") + ": ");
            holder.downlinePaymentName.setText(downlinePayment.getName());

            // Negative balances are shown in red and wrapped in brackets instead of a minus sign
            if (downlinePayment.getBalance() >= 0) {
                holder.downlinePaymentBalance.setTextColor(ContextCompat.getColor(context, R.color.grey_2));
                holder.downlinePaymentBalance.setText("$ " + downlinePayment.getBalanceStr());
            }
            else {
                holder.downlinePaymentBalance.setTextColor(ContextCompat.getColor(context, R.color.red));
                holder.downlinePaymentBalance.setText("$ (" + downlinePayment.getBalanceStr().replace("-", "") + ")");
            }

            // Rebound on every bind so a recycled holder does not act for its previous item.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the current adapter position, which is NO_POSITION (-1) if the row
                    // was removed or the data changed before the next layout.
                    setPosition(holder.getAdapterPosition());
                    onMoreClickListener.onMoreClicked(position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row at the end of the list
        return downlinePaymentArrayList.get(position) == null ? TYPE_LOADING : TYPE_DOWNLINE_PAYMENT;
    }

    @Override
    public int getItemCount() {
        // Counts the null loading entry, if present, as one row.
        return downlinePaymentArrayList.size();
    }

    public Object getItem(int position) {
        return downlinePaymentArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // For the loading row indexOf finds the first null in the list; otherwise it finds the
        // first equal element, so the id matches the position unless an earlier element is equal.
        return downlinePaymentArrayList.indexOf(getItem(position));
    }

    /**
     * One holder class serves both view types; findViewById returns null for ids absent from the
     * inflated layout, so each type touches only its own views.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView downlinePaymentName;
        TextView downlinePaymentBalanceLabel;
        TextView downlinePaymentBalance;
        LinearLayout moreButton;
        ProgressBar progressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);

            downlinePaymentName = itemView.findViewById(R.id.downline_payment_name);
            downlinePaymentBalanceLabel = itemView.findViewById(R.id.downline_payment_balance_label);
            downlinePaymentBalance = itemView.findViewById(R.id.downline_payment_balance);
            moreButton = itemView.findViewById(R.id.more_button);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Returns the position stored by the last more tap, or 0 if no tap has happened yet.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Must be set before the first more tap, as the click handler calls it without a null check.
     */
    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    public interface OnMoreClickListener {
        void onMoreClicked(int position);
    }

    /**
     * May be set after construction; the scroll listener reads this field at each state change.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
