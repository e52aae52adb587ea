package com.nordelor.keyboard.storeplugin.imageload;

import android.content.Context;

/** Gets the store's image loader ready before a store page asks for its first picture. */
public class ImagePreloader {

    public void preload(Context context) {
        if (context != null) {
            ImageLoaderManager.getInstance().getImageLoader(context.getApplicationContext());
        }
    }
}
