/*
 * Glide request listener for a File lookup that writes a debug line naming its url when the lookup
 * fails and otherwise does nothing.
 */
package com.nordelor.keyboard.gif.datamanager;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nordelor.keyboard.ui.frame.DebugLog;

import java.io.File;

/**
 * Logs the outcome of a GIF file lookup in Glide's cache.
 */
public class GifLoadListener implements RequestListener<File> {

    private final String url;

    public GifLoadListener(String url) {
        this.url = url;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        DebugLog.logDebug("GifLoadListener", "no cached file for " + url);
        // Returning false lets Glide go on to notify the target as usual; the listener only
        // observes.
        return false;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        // This is also false, so the target still receives the file.
        return false;
    }
}
