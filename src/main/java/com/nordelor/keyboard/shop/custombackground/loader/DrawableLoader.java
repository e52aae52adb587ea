/*
 * Loads, on a background thread, the stored custom background for one item id, decoded and
 * center-cropped to the requested width and height. The result is kept in a field, so a restarted
 * loader delivers it again without decoding; a null result is not kept and triggers a fresh load
 * on the next start.
 */
package com.nordelor.keyboard.shop.custombackground.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.shop.custombackground.BackgroundUtil;
import com.nordelor.keyboard.ui.ResourceUtils;

public class DrawableLoader extends AsyncTaskLoader<Drawable> {

    private int itemId;
    private int width;
    private int height;
    private Drawable drawable;

    public DrawableLoader(Context context, int itemId, int width, int height) {
        super(context);
        this.itemId = itemId;
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable loadInBackground() {
        return loadDrawable();
    }

    public Drawable loadDrawable() {
        String path = BackgroundUtil.getBackgroundPath(getContext(), itemId);
        Drawable drawable = null;
        // A missing path, or any error while decoding or cropping, including OutOfMemoryError,
        // yields null.
        if (!TextUtils.isEmpty(path)) {
            try {
                Drawable origin = BitmapUtils.loadDrawable(path, width, height);
                drawable = ResourceUtils.centerCropDrawable(origin, origin.getIntrinsicWidth(), origin.getIntrinsicHeight(), width, height);
            } catch (Throwable ignore) {

            }
        }
        return drawable;
    }

    @Override
    public void deliverResult(Drawable drawable) {
        deliverDrawable(drawable);
    }

    public void deliverDrawable(Drawable drawable) {
        // Saved even while stopped, so the next onStartLoading can deliver it without loading
        // again.
        this.drawable = drawable;
        if (isStarted()) {
            super.deliverResult(drawable);
        }
    }

    @Override
    protected void onStartLoading() {
        if (this.drawable != null) {
            deliverDrawable(drawable);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
