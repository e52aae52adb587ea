/*
 * Static shortcuts to Glide's singleton and to request managers cast to GifRequestManager, tied to
 * the lifecycle of the given context, activity, fragment or view.
 */
package com.nordelor.keyboard.gif;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @NonNull
    public static GifRequestManager withContext(@NonNull Context context) {
        // Each cast holds only if Glide hands out GifRequestManager instances; otherwise it throws
        // ClassCastException.
        return (GifRequestManager) Glide.with(context);
    }

    @NonNull
    public static GifRequestManager withActivity(@NonNull FragmentActivity activity) {
        return (GifRequestManager) Glide.with(activity);
    }

    @NonNull
    public static GifRequestManager withFragment(@NonNull Fragment fragment) {
        return (GifRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static GifRequestManager withView(@NonNull View view) {
        return (GifRequestManager) Glide.with(view);
    }

}
