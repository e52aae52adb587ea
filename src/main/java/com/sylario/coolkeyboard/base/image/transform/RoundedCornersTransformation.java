/*
 * Rounds a bitmap's corners through Glide's TransformationUtils.roundedCorners, with a radius
 * converted once from dp to pixels. equals, hashCode and the disk cache key use that pixel radius,
 * so Glide reuses a cached result only when it was made with the same radius.
 */
package com.sylario.coolkeyboard.base.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the image's corners by a radius given in dp.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.sylario.coolkeyboard.base.image.transform.RoundedCornersTransformation";

    private final int mRadiusPx;

    public RoundedCornersTransformation(Context context, int radiusDp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 8 dp at density 2.75 gives 22.5,
        // cast to 22. The same dp on another density therefore gives a different cache key.
        mRadiusPx = (int) (radiusDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, mRadiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && ((RoundedCornersTransformation) o).mRadiusPx == mRadiusPx;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + mRadiusPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putInt(mRadiusPx).array());
    }
}
