/*
 * Holds a strip row whose item view is itself a SylarioBarItem, cast once for the adapter's
 * binding.
 */
package com.nordelor.keyboard.sylario.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 表情预览条
 */
public class SylarioBarViewHolder extends RecyclerView.ViewHolder {

    public SylarioBarItem item;

    public SylarioBarViewHolder(View itemView) {
        super(itemView);
        item = (SylarioBarItem) itemView;
    }
}
