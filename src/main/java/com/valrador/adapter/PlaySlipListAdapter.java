/*
 * Shows a paged play-slip history from one list that mixes three kinds of rows. Null entries
 * become a loading spinner, entries whose data type is TITLE become a header showing their play
 * time, and all other entries become a slip row with order, time, confirmation number, customer
 * phone and total. A scroll listener added in the constructor calls OnLoadMoreListener when the
 * scroll state changes while the list cannot scroll further down. Slip rows report taps and long
 * presses through OnPlaySlipClickListener, passing the position they were bound at. Both listeners
 * are supplied through the two setters at the end.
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

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.R;
import com.valrador.ValraDorApplication;
import com.valrador.model.PlayHistory;

import java.util.ArrayList;

public class PlaySlipListAdapter extends RecyclerView.Adapter<PlaySlipListAdapter.ItemViewHolder> {
    private String mClassName = getClass().getSimpleName();

    private static int TYPE_PLAY_SLIP = 1;
    private static int TYPE_PLAY_SLIP_TITLE = 2;
    private static int TYPE_LOADING = 3;

    private Context context;
    private OnLoadMoreListener onLoadMoreListener;
    private OnPlaySlipClickListener onPlaySlipClickListener;
    private ValraDorApplication application;

    private int visibleThreshold = 5;
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;

    private ArrayList<PlayHistory> playHistoryArrayList;

    public PlaySlipListAdapter(Context context, RecyclerView recyclerView, ArrayList<PlayHistory> playHistoryArrayList) {
        this.context = context;
        this.playHistoryArrayList = playHistoryArrayList;
        // The RecyclerView must already have a LinearLayoutManager set before this constructor
        // runs, because the cast happens here.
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

                // Fires on every scroll state change while the bottom is reached, so repeated
                // calls for one bottom position are possible. A list too short to scroll triggers
                // it on any state change.
                if(!recyclerView.canScrollVertically(1) && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three layouts use the same holder class. Each holder finds only the views its own
        // layout contains, and the rest stay null.
        if(viewType == TYPE_LOADING) {
            View loadingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ItemViewHolder(loadingItem);
        }
        else if(viewType == TYPE_PLAY_SLIP_TITLE) {
            View playSlipTitleItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_play_slip_title, parent, false);
            return new ItemViewHolder(playSlipTitleItem);
        }
        else {
            View playSlipItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_play_slip, parent, false);
            return new ItemViewHolder(playSlipItem);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView playSlipTitle;
        LinearLayout playSlipContainer, playSlipItem;
        TextView playSlipOrder, playTime, confirmationNumber, customerPhone;
        AppCompatTextView totalAmount;
        View playSlipDivider;
        ProgressBar progressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);

            playSlipTitle = itemView.findViewById(R.id.play_slip_title);
            playSlipContainer = itemView.findViewById(R.id.play_slip_container);
            playSlipItem = itemView.findViewById(R.id.play_slip_item);
            playSlipOrder = itemView.findViewById(R.id.play_slip_order);
            playTime = itemView.findViewById(R.id.play_time);
            confirmationNumber = itemView.findViewById(R.id.confirmation_number);
            customerPhone = itemView.findViewById(R.id.customer_phone);
            totalAmount = itemView.findViewById(R.id.total_amount);
            playSlipDivider = itemView.findViewById(R.id.play_slip_divider);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        application = (ValraDorApplication) context.getApplicationContext();

        int type = getItemViewType(position);

        if(type == TYPE_LOADING) {
            holder.progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            holder.progressBar.setIndeterminate(true);
        }
        else if(type == TYPE_PLAY_SLIP_TITLE) {
            // Title entries reuse PlayHistory and show only their play time as the header text.
            PlayHistory playHistory = (PlayHistory) getItem(position);
            holder.playSlipTitle.setText(playHistory.getPlayTime());
        }
        else {
            PlayHistory playHistory = (PlayHistory) getItem(position);

            // Exact, case-sensitive match on "Cancelled". The else branch resets the background to
            // white because a recycled holder may still carry the cancelled colour.
            if(playHistory.getPlayStatus().equals("Cancelled")) {
                holder.playSlipContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.play_slip_cancel_background));
            }
            else {
                holder.playSlipContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            // Both listeners are replaced on each bind and capture the position passed to this
            // bind, which is the value the callbacks receive. They call onPlaySlipClickListener
            // directly, so it has to be set before any row is tapped.
            holder.playSlipItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlaySlipClickListener.onPlaySlipClicked(position);
                }
            });

            holder.playSlipItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onPlaySlipClickListener.onPlaySlipLongClicked(position);

                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire for the same touch.
                    return true;
                }
            });

            holder.playSlipOrder.setText(String.valueOf(playHistory.getPlayOrder()));
            holder.playTime.setText(playHistory.getPlayTime());
            // The translated label is joined straight to the number; no separator is added here.
            holder.confirmationNumber.setText(application.getLanguageTranslation("M00292") + String.valueOf(playHistory.getConfirmationNumber()));
            // An empty or "-" phone value hides the phone view. Visibility is set in both branches
            // because a recycled holder may have been hidden by an earlier bind.
            if(playHistory.getCustomerPhone().equals("") || playHistory.getCustomerPhone().equals("-")) {
                holder.customerPhone.setVisibility(View.GONE);
            }
            else {
                holder.customerPhone.setVisibility(View.VISIBLE);
            }
            holder.customerPhone.setText(playHistory.getCustomerPhone());
            holder.totalAmount.setText("$ " + playHistory.getTotalAmountStr());
            // The divider is hidden only at the last adapter position, which counts title and
            // loading rows too. With 5 entries, positions 0 to 3 show it and 4 hides it, so a slip
            // just before a trailing loading row still shows its divider.
            if(position < getItemCount()-1) {
                holder.playSlipDivider.setVisibility(View.VISIBLE);
            }
            else {
                holder.playSlipDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null is checked first, so getPlayHistoryDataType is only called on real entries.
        if(playHistoryArrayList.get(position) == null) {
            return TYPE_LOADING;
        }
        else if(playHistoryArrayList.get(position).getPlayHistoryDataType() == PlayHistory.PlayHistoryDataType.TITLE) {
            return TYPE_PLAY_SLIP_TITLE;
        }
        else {
            return TYPE_PLAY_SLIP;
        }
    }

    @Override
    public int getItemCount() {
        return playHistoryArrayList.size();
    }

    public Object getItem(int position) {
        return playHistoryArrayList.get(position);
    }

    public long getItemId(int position) {
        // Returns the index of the first element equal to the item here, which equals the position
        // unless an equal entry appears earlier in the list.
        return playHistoryArrayList.indexOf(getItem(position));
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Both callbacks get the adapter position of the slip row, which indexes the full list,
     * including title and loading entries.
     */
    public interface OnPlaySlipClickListener {
        public void onPlaySlipClicked(int position);
        public void onPlaySlipLongClicked(int position);
    }

    public void setOnPlaySlipClickListener(OnPlaySlipClickListener onPlaySlipClickListener) {
        this.onPlaySlipClickListener = onPlaySlipClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }
}
