/*
 * A one-shot task whose run reads the package's banner through the package manager and falls back
 * to its icon. It turns the drawable into a bitmap and passes it to the callback on the thread
 * that ran it, so a callback that touches views must post to the main thread. Only the application
 * context is kept.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Loads the picture of an installed plugin (its app banner, else its icon) off the main thread and
 * hands it to the callback with the plugin's package name (null bitmap: none could be read).
 */
public class TabGridAdapter implements Runnable {

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap, String imageUrl);
    }

    private final Context context;
    private final String packageName;
    private final ImageLoadCallback callback;

    public TabGridAdapter(Context context, String packageName, ImageLoadCallback callback) {
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            PackageManager pm = context.getPackageManager();
            // getApplicationBanner returns null when the app declares no banner; a missing package
            // throws and leaves the bitmap null.
            Drawable drawable = pm.getApplicationBanner(packageName);
            if (drawable == null) {
                drawable = pm.getApplicationIcon(packageName);
            }
            bitmap = toBitmap(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed (any more)
        }
        if (callback != null) {
            callback.onImageLoaded(bitmap, packageName);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable's own bitmap is returned without drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1; clamping to 1 keeps Bitmap.createBitmap
        // from throwing on a size below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
