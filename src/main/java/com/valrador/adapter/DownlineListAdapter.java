/*
 * Shows a paged list of downlines with their credit balances in a RecyclerView, where a null list
 * entry is drawn as a loading spinner row. The constructor attaches a scroll listener to the given
 * RecyclerView, whose layout manager must already be a LinearLayoutManager, and that listener
 * calls the load-more callback whenever the scroll state changes while the list cannot scroll
 * further down. getItemViewType chooses the spinner or downline layout by a null check, and
 * onBindViewHolder fills the chosen one. A tap on a row's more button stores the row's position
 * for getPosition and then notifies the more-click listener.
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
import com.valrador.model.Downline;

import java.util.ArrayList;

public class DownlineListAdapter extends RecyclerView.Adapter<DownlineListAdapter.ItemViewHolder>
{
    private String mClassName = getClass().getSimpleName();

    private ValraDorApplication application;

    private Context context;
    private ArrayList<Downline> downlineArrayList;

    private OnLoadMoreListener onLoadMoreListener;

    private OnMoreClickListener onMoreClickListener;

    /**
     * getItemViewType returns TYPE_LOADING for null entries and TYPE_DOWNLINE otherwise;
     * onCreateViewHolder compares only against TYPE_LOADING.
     */
    private static int TYPE_DOWNLINE = 1;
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

    public DownlineListAdapter(Context context, RecyclerView recyclerView, ArrayList<Downline> downlineArrayList)
    {
        this.context = context;
        this.downlineArrayList = downlineArrayList;

        // The cast requires a LinearLayoutManager to be set on the RecyclerView before this
        // adapter is built; another manager type throws ClassCastException here.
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
                    // The callback is optional. Since the bottom check runs on every scroll state
                    // change, one drag ending at the bottom can call it twice, and it also fires
                    // whenever the content is shorter than the view.
                    if (onLoadMoreListener != null)
                        onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Only the loading type gets the item_loading layout; every other view type uses the
        // downline row layout.
        if (viewType == TYPE_LOADING)
        {
            View loadingItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);

            return new ItemViewHolder(loadingItem);
        }

        else
        {
            View downlineItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_downline, parent, false);

            return new ItemViewHolder(downlineItem);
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
            Downline downline = (Downline) getItem(position);
            holder.downlineBalanceLabel.setText(application.getLanguageTranslation("M00190") + ": ");
            holder.downlineName.setText(downline.getName());
            // Unlike the payment lists, the balance string is shown as given after "$ ", with no
            // color or parentheses for negative values.
            holder.downlineBalance.setText("$ " + downline.getCreditBalanceStr());

            // Set visible on every bind so a recycled row always shows the control, whatever its
            // layout default.
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The adapter position at tap time is stored before the listener is called, so
                    // the listener can read it with getPosition.
                    setPosition(holder.getAdapterPosition());
                    onMoreClickListener.onMoreClicked(position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null entry is drawn as the loading row, so a null at the end of the list shows a
        // spinner below the loaded downlines.
        return (downlineArrayList.get(position) == null) ?
                TYPE_LOADING : TYPE_DOWNLINE;
    }

    @Override
    public int getItemCount()
    {
        return downlineArrayList.size();
    }

    public Object getItem(int position)
    {
        return downlineArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the index of the first element equal to the item at this position; equal items
        // share one id.
        return downlineArrayList.indexOf(getItem(position));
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
     * inflated, so fields missing from that layout are null and only the ones for the bound view
     * type are used.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView downlineName;
        TextView downlineBalanceLabel;
        TextView downlineBalance;
        LinearLayout moreButton;
        ProgressBar progressBar;

        public ItemViewHolder(View itemView)
        {
            super(itemView);

            downlineName = (TextView) itemView.findViewById(R.id.downline_name);
            downlineBalanceLabel = (TextView) itemView.findViewById(R.id.downline_balance_label);
            downlineBalance = (TextView) itemView.findViewById(R.id.downline_balance);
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
