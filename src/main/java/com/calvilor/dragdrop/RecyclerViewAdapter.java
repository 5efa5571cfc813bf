/*
 * Supplies the RecyclerView with one grid item per WhiteListApplication in the given list, showing
 * its name and installed icon. It reports each app's getItemID as a stable id and lets
 * DragController map ids back to positions and swap items, writing the new positions into each
 * app's appOrder.
 */
package com.calvilor.dragdrop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvilor.domain.WhiteListApplication;
import com.calvilor.pledgewhitelist.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * THis is what holds the data for our RecyclerView Data
 *
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private ArrayList<WhiteListApplication> itemList;
    private Context context;

    public interface ItemClickListener {
        public void itemClicked(WhiteListApplication item);
    }


    private ItemClickListener itemClickListener;


    public RecyclerViewAdapter(Context context, ArrayList<WhiteListApplication> itemList, @NonNull ItemClickListener itemClickListener) {
        this.itemList = itemList;
        this.context = context;
        this.itemClickListener = itemClickListener;
        // Stable ids let DragController keep following the dragged item through getChildItemId
        // after positions change.
        setHasStableIds(true);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem, null);
        return new RecyclerViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        holder.appNameTextView.setText(itemList.get(position).getName());

        Drawable icon;
        WhiteListApplication whiteListApp;
        try {
            whiteListApp = itemList.get(position);
            // Each bind writes the shown position into appOrder, so the stored order stays in line
            // with the list.
            whiteListApp.appOrder = position;
            icon = context.getPackageManager().getApplicationIcon(whiteListApp.getPackageName());
            holder.appIconImageView.setImageDrawable(icon);


        } catch (PackageManager.NameNotFoundException e) {
            // package not installed: no icon, not the one of the app this view showed before
            holder.appIconImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    @Override
    public long getItemId(int position) {
        return itemList.get(position).getItemID();
    }

    /**
     * Linear search; returns -1 when no item has the id.
     */
    public int getPositionForId(long id) {
        for (int x = 0; x < itemList.size(); x++) {
            if (itemList.get(x).getItemID() == id) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Exchanges the two entries rather than shifting the ones between them, and swaps their
     * appOrder values: moving 2 to 5 gives the item from 2 appOrder 5 and the item from 5 appOrder
     * 2. Both positions must be valid indexes; a -1 from getPositionForId makes get throw.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) return;

        WhiteListApplication fromWhiteListApp = itemList.get(fromPosition);
        WhiteListApplication toWhiteListApp = itemList.get(toPosition);

        fromWhiteListApp.appOrder = toPosition;
        toWhiteListApp.appOrder = fromPosition;

        Collections.swap(itemList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }
}
