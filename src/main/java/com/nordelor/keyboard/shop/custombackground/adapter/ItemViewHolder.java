package com.nordelor.keyboard.shop.custombackground.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordelor.keyboard.shop.custombackground.view.BackgroundThumbView;
import com.nordelor.keyboard.shop.custombackground.view.CustomBgLocalItem;

/**
 * A cell of the background list: an online background (BackgroundThumbView) or one of the local
 * actions, gallery, camera and clear (CustomBgLocalItem). The field of the other kind is null.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final CustomBgLocalItem localItem;
    public final BackgroundThumbView thumbView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        localItem = itemView instanceof CustomBgLocalItem ? (CustomBgLocalItem) itemView : null;
        thumbView = itemView instanceof BackgroundThumbView ? (BackgroundThumbView) itemView : null;
    }
}
