/*
 * Holds a RecyclerView row whose item view is itself an ImageView, cast once for binding code to
 * load into.
 */
package com.nordelor.keyboard.sylario.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView;
    }

    public ImageView imageView;

}
