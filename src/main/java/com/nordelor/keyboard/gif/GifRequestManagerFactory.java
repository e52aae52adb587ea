/*
 * Supplies Glide's RequestManagerRetriever with GifRequestManager instances. As a result, every
 * manager Glide hands out for a context, activity or fragment returns GifRequestBuilder from its
 * as and load methods.
 */
package com.nordelor.keyboard.gif;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Makes Glide's request managers GifRequestManager (what Glide's annotation processor would
 * generate for GifGlideModule).
 */
public final class GifRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // The arguments pass through unchanged; the lifecycle given here decides when the
        // manager's requests pause and stop.
        return new GifRequestManager(glide, lifecycle, treeNode, context);
    }
}
