/*
 * Keeps the name text view and icon image view of one inflated grid item, so the adapter can fill
 * them on each bind without searching the layout again.
 */
package com.calvilor.dragdrop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilor.pledgewhitelist.R;

/**
 * Holds the views of a single grid item
 *
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView appNameTextView;
    public ImageView appIconImageView;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        // Registering a listener also makes the item view clickable.
        itemView.setOnClickListener(this);
        this.appNameTextView = (TextView) itemView.findViewById(R.id.textViewAppname);
        this.appIconImageView = (ImageView) itemView.findViewById(R.id.imageViewIcon);
    }


    @Override
    public void onClick(View view) {
        // clicks are not handled here
    }

}
