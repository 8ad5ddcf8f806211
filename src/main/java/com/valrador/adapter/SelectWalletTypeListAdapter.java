/*
 * Feeds a RecyclerView with a wallet type picker: one title row at position 0, then one row per
 * WalletType from the list given to the constructor. getItemViewType splits rows by position, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills either the translated
 * title, or an icon, label and divider for an entry read through getItem's one-step offset. Taps
 * on an entry go to the listener set with setOnWalletTypeClickListener as an index into the wallet
 * type list. The click handler does not check for null, so that listener must be set before any
 * entry is tapped.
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
import com.valrador.model.WalletType;

import java.util.ArrayList;

public class SelectWalletTypeListAdapter extends RecyclerView.Adapter<SelectWalletTypeListAdapter.ItemViewHolder>{
    private static int TYPE_WALLET_TYPE = 1;
    private static int TYPE_WALLET_TYPE_TITLE = 2;

    private ValraDorApplication application;

    private String  mClassName = this.getClass().getSimpleName();

    private Context                           context;
    /**
     * Backing list kept by reference; rows are derived from it on each getItemCount call, so
     * changes to it appear once the adapter is notified.
     */
    private ArrayList<WalletType>             walletTypeArrayList;
    private SelectWalletTypeListAdapter.OnWalletTypeClickListener onWalletTypeClickListener;

    public SelectWalletTypeListAdapter(Context context, ArrayList<WalletType> walletTypeArrayList) {
        this.context = context;
        this.walletTypeArrayList = walletTypeArrayList;
    }

    /**
     * Both layouts share ItemViewHolder, and findViewById leaves views that are absent from the
     * inflated layout null, so a title holder only has walletTypeTitle set and an entry holder has
     * no title view.
     */
    public SelectWalletTypeListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_WALLET_TYPE_TITLE) {
            View walletTypeTitleItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_wallet_type_title, parent, false);
            SelectWalletTypeListAdapter.ItemViewHolder ivh = new SelectWalletTypeListAdapter.ItemViewHolder(walletTypeTitleItem);
            return ivh;
        } else {
            View walletTypeItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_wallet_type, parent, false);
            SelectWalletTypeListAdapter.ItemViewHolder ivh = new SelectWalletTypeListAdapter.ItemViewHolder(walletTypeItem);
            return ivh;
        }
    }

    public void onBindViewHolder(final SelectWalletTypeListAdapter.ItemViewHolder holder, final int position) {
        // Fetched on each bind to reach the application's language translation lookup used by the
        // title row.
        application = (ValraDorApplication)context.getApplicationContext();

        int type = getItemViewType(position);

        if (type == TYPE_WALLET_TYPE_TITLE) {
            holder.walletTypeTitle.setText(application.getLanguageTranslation("M00803"));
        } else {
            final WalletType walletType = (WalletType) getItem(position);

            holder.walletTypeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Report the index in the wallet type list, not counting the title row
                    onWalletTypeClickListener.onWalletTypeClicked(position - 1);
                }
            });

            holder.walletTypeImage.setImageResource(walletType.getIcon());
            holder.walletType.setText(walletType.getText());

            // Every entry except the last row shows the first divider, and the last row shows the
            // second. With three wallet types the count is 4, so positions 1 and 2 take
            // walletTypeDivider and position 3 takes walletTypeDivider2. Both visibilities are set
            // each time because holders are recycled between positions.
            if (position < (getItemCount() - 1)) {
                holder.walletTypeDivider.setVisibility(View.VISIBLE);
                holder.walletTypeDivider2.setVisibility(View.GONE);
            } else {
                holder.walletTypeDivider.setVisibility(View.GONE);
                holder.walletTypeDivider2.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getItemViewType(int position) {
        return position == 0 ? TYPE_WALLET_TYPE_TITLE : TYPE_WALLET_TYPE;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView       walletTypeTitle;
        LinearLayout   walletTypeItem;
        ImageView      walletTypeImage;
        TextView       walletType;
        View           walletTypeDivider;
        View           walletTypeDivider2;

        public ItemViewHolder(View itemView) {
            super(itemView);

            walletTypeTitle = (TextView)itemView.findViewById(R.id.wallet_type_title);
            walletTypeItem = (LinearLayout)itemView.findViewById(R.id.wallet_type_item);
            walletTypeImage = (ImageView)itemView.findViewById(R.id.wallet_type_image);
            walletType = (TextView)itemView.findViewById(R.id.wallet_type);
            walletTypeDivider = itemView.findViewById(R.id.wallet_type_divider);
            walletTypeDivider2 = itemView.findViewById(R.id.wallet_type_divider_2);
        }
    }

    /**
     * An empty list yields no rows at all, so the title never shows alone; otherwise the title
     * adds one row, e.g. three types give four rows.
     */
    public int getItemCount() {
        if (walletTypeArrayList.size() > 0) {
            return walletTypeArrayList.size() + 1;
        } else {
            return 0;
        }
    }

    // Position 0 is the title row, so list items are offset by one
    public Object getItem(int position) {
        return walletTypeArrayList.get(position - 1);
    }

    /**
     * The id is the entry's list index found by indexOf, which returns the first equal element, so
     * equal entries share the id of the first one.
     */
    public long getItemId(int position) {
        return walletTypeArrayList.indexOf(getItem(position));
    }

    public void setOnWalletTypeClickListener(SelectWalletTypeListAdapter.OnWalletTypeClickListener onWalletTypeClickListener) {
        this.onWalletTypeClickListener = onWalletTypeClickListener;
    }

    /**
     * Receives the zero-based index into the wallet type list passed to the constructor.
     */
    public interface OnWalletTypeClickListener {
        void onWalletTypeClicked(int position);
    }
}
