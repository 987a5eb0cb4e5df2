/*
 * Holds a RecyclerView header row's view with no extra state or binding.
 */
package com.veltarel.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {

    public RecyclerHeaderViewHolder(View itemView) {
        super(itemView);
    }

}
