/*
 * Feeds a RecyclerView with top-up history rows and asks for more through a scroll listener
 * attached in the constructor. A null entry in the list is drawn as a loading spinner. Every other
 * entry is bound into a row with a status-based background, a payment icon, an amount, a date and
 * status text. When the list can no longer scroll down, the registered OnLoadMoreListener is
 * called. Rows come only from the list object passed to the constructor, so new entries must go
 * into that same list. Row taps and the more button report positions through separate listeners,
 * and the more button also records the tapped position for getPosition.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.TopupHistory;
import com.valrador.util.General;

import java.util.ArrayList;

public class TopupHistoryListAdapter extends RecyclerView.Adapter<TopupHistoryListAdapter.ItemViewHolder>{
    private static int TYPE_TOPUP = 1;
    private static int TYPE_LOADING = 2;

    private ValraDorApplication application;

    private String  mClassName = this.getClass().getSimpleName();

    private Context                        context;
    private ArrayList<TopupHistory>        topupHistoryArrayList;
    private OnTopupClickListener           onTopupClickListener;
    private OnMoreClickListener            onMoreClickListener;
    private OnLoadMoreListener             onLoadMoreListener;
    private int                            visibleThreshold = 5;
    private int                            lastVisibleItem  = 0;
    private int                            totalItemCount   = 0;
    /**
     * Position saved by the more button at click time and read back through getPosition; it is
     * separate from the bind-time position parameter of onBindViewHolder.
     */
    private int                            position;

    public TopupHistoryListAdapter(Context context, RecyclerView recyclerView, ArrayList<TopupHistory> topupHistoryArrayList) {
        this.context = context;
        this.topupHistoryArrayList = topupHistoryArrayList;

        // Precondition: the RecyclerView must already have a LinearLayoutManager, because the cast
        // runs here and the manager is captured for the scroll callbacks.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Records the layout's current item count and last visible position on every
                // scroll.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Direction 1 means downward. This fires on any scroll state change once the
                // bottom is reached, including when the content is too short to scroll at all.
                if (!recyclerView.canScrollVertically(1)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public TopupHistoryListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The loading row and top-up rows use different layouts but the same holder class, so
        // fields missing from the inflated layout stay null.
        if(viewType ==  TYPE_LOADING) {
            View loadingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            TopupHistoryListAdapter.ItemViewHolder ivh = new TopupHistoryListAdapter.ItemViewHolder(loadingItem);
            return ivh;
        } else {
            View playSlipItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topup_history, parent, false);
            TopupHistoryListAdapter.ItemViewHolder ivh = new TopupHistoryListAdapter.ItemViewHolder(playSlipItem);
            return ivh;
        }
    }

    public void onBindViewHolder(final TopupHistoryListAdapter.ItemViewHolder holder, final int position) {
        application = (ValraDorApplication)context.getApplicationContext();

        int        type         = getItemViewType(position);

        if (type == TYPE_LOADING) {
            // The spinner is tinted with the primary color on each bind, since the holder may be
            // reused.
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            holder.progressBar.setIndeterminate(true);
        } else {
            final TopupHistory topupHistory = (TopupHistory) getItem(position);

            // Only the exact lowercase status string success gets the highlighted background. Any
            // other status resets to white, which also clears a color left by a recycled holder.
            if (topupHistory.getStatus().equals("success")) {
                holder.topupHistoryContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.topup_history_success_background));
            } else {
                holder.topupHistoryContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            holder.topupHistoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when this row was bound.
                    onTopupClickListener.onTopupClicked(position);
                }
            });

            // A payment type equal to this exact literal gets the coin icon; every other payment
            // type maps its wallet type to an image through General.getWalletTypeImage.
            if (topupHistory.getPaymentType().equals("TheNux Wallet")) {
                holder.paymentTypeImage.setImageResource(R.drawable.coin_tnc);
            } else {
                holder.paymentTypeImage.setImageResource(General.getWalletTypeImage(topupHistory.getWalletType()));
            }

            holder.topupAmount.setText("$ " + topupHistory.getMyrAmount());
            // An empty created date is shown as a dash.
            holder.topupCreatedDate.setText(!topupHistory.getCreatedDate().equals("") ? topupHistory.getCreatedDate() : "-");
            holder.topupStatus.setText(topupHistory.getStatusDisplay());
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Stores the holder's adapter position at click time for getPosition. The
                    // listener on the next line receives the bind-time position captured by this
                    // closure; the two differ only if rows moved since binding.
                    setPosition(holder.getAdapterPosition());
                    onMoreClickListener.onMoreClicked(position);
                }
            });
        }
    }

    // A null entry marks the loading row at the end of the list
    public int getItemViewType(int position) {
        return topupHistoryArrayList.get(position) == null ? TYPE_LOADING : TYPE_TOPUP;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout topupHistoryContainer;
        LinearLayout topupHistoryItem;
        ImageView    paymentTypeImage;
        TextView     topupAmount;
        TextView     topupCreatedDate;
        TextView     topupStatus;
        LinearLayout moreButton;
        ProgressBar  progressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);

            topupHistoryContainer = (LinearLayout)itemView.findViewById(R.id.topup_history_container);
            topupHistoryItem = (LinearLayout)itemView.findViewById(R.id.topup_history_item);
            paymentTypeImage = (ImageView)itemView.findViewById(R.id.payment_type_image);
            topupAmount = (TextView)itemView.findViewById(R.id.topup_amount);
            topupCreatedDate = (TextView)itemView.findViewById(R.id.topup_created_date);
            topupStatus = (TextView)itemView.findViewById(R.id.topup_status);
            moreButton = (LinearLayout)itemView.findViewById(R.id.more_button);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Counts loading placeholders too, so a trailing null entry adds one row.
     */
    public int getItemCount() {
        return topupHistoryArrayList.size();
    }

    public Object getItem(int position) {
        return topupHistoryArrayList.get(position);
    }

    /**
     * Uses indexOf, which returns the index of the first equal element; for a null loading entry
     * it finds the first null in the list.
     */
    public long getItemId(int position) {
        return topupHistoryArrayList.indexOf(getItem(position));
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnTopupClickListener(OnTopupClickListener onTopupClickListener) {
        this.onTopupClickListener = onTopupClickListener;
    }

    public interface OnTopupClickListener {
        void onTopupClicked(int position);
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    public interface OnMoreClickListener {
        void onMoreClicked(int position);
    }

    /**
     * Called from the scroll listener each time the bottom is reached; until it is set, reaching
     * the bottom does nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener){
        onLoadMoreListener = mOnLoadMoreListener;
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }
}
