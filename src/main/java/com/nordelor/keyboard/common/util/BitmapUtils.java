/*
 * Loads images shrunk to the size they are shown at: the decode paths read only the bounds first,
 * pick a power-of-two sample size from them, then decode again. Other helpers scale bitmaps, draw
 * drawables into new ARGB_8888 bitmaps, and blur with two box passes. No state is kept.
 */
package com.nordelor.keyboard.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decoding, scaling and blurring of bitmaps, sampled down to the size they are shown at.
 */
public class BitmapUtils {

    /** The largest power-of-two sample size that keeps the image at least reqWidth x reqHeight. */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Doubles while the next halving keeps both sides at or above the target: 4000x3000
        // towards 1000x700 goes 1, 2, 4, since 8 would give 500 wide.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        // Reset, or the second decode would again return only the bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Drawable decodeDrawable(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeBitmap(path, reqWidth, reqHeight);
        // Wrapped with the system resources, so it takes the system's density.
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    public static Drawable loadDrawable(String path, int reqWidth, int reqHeight) {
        return decodeDrawable(path, reqWidth, reqHeight);
    }

    /** Decodes a resource and scales it by scale (0.55 gives 55% of its size). */
    public static Bitmap decodeScaledBitmap(Resources res, int resId, float scale) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        if (bitmap == null || scale == 1f || scale <= 0f) {
            return bitmap;
        }
        // Kept at least 1 pixel, as createScaledBitmap rejects zero: 200x100 at 0.55 gives 110x55.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap may return the same object when the size is unchanged, so the source
        // is freed only if a new one was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap decodeScaledResource(Resources res, int resId, float scale) {
        return decodeScaledBitmap(res, resId, scale);
    }

    public static Drawable decodeScaledDrawable(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // Unlike decodeDrawable, this uses the caller's resources, so the drawable takes their
        // density.
        return bitmap == null ? null : new BitmapDrawable(res, bitmap);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The source is not recycled; the caller still owns it.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Draws a drawable into a new bitmap of the given size. */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are restored after drawing, so the drawable's layout elsewhere is unchanged.
        android.graphics.Rect old = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    /** Draws a drawable at its own size times scale (0.5 gives half size). */
    public static Bitmap toBitmap(Drawable drawable, float scale) {
        if (drawable == null) {
            return null;
        }
        // Without an intrinsic size the bounds are used; if both are empty the size is 0 and null
        // comes back. 48x48 at 0.5 draws into 24x24.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height();
        return drawableToBitmap(drawable, Math.round(w * scale), Math.round(h * scale));
    }

    /**
     * A box blur of the given radius (two passes, horizontal then vertical). With canReuse the
     * result is written into the given bitmap when it is mutable; otherwise a new one is made.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuse) {
        if (source == null) {
            return null;
        }
        // Returns the same object, even when canReuse is false.
        if (radius < 1) {
            return source;
        }
        // The copy is mutable so setPixels can write to it; copy returns null if it can't be made.
        Bitmap bitmap = canReuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The horizontal pass writes into tmp and the vertical pass back into pixels, where the
        // result ends.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pixels, tmp, w, h, radius, true);
        boxPass(tmp, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Arrays are row-major with width w; each output sums up to 2r+1 inputs, so cost grows with
     * the radius.
     */
    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges: with r = 2, index 0 averages indices 0 to 2,
                // three pixels, not five.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha above 127 from turning negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each average is at most 255, so channels pack back without overlap; division
                // truncates.
                int v = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                if (horizontal) {
                    out[line * w + i] = v;
                } else {
                    out[i * w + line] = v;
                }
            }
        }
    }
}
