// Stand-in for the maker's commerce library (com.cs.bd.commerce, not served by any registry): density helpers.
package com.cs.bd.commerce.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DrawUtils {
    private static float density = 1f;

    private DrawUtils() {
    }

    /** Reads the density of the context's display for dip2px. */
    public static void resetDensity(Context context) {
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        }
    }

    public static int dip2px(float dip) {
        return (int) (dip * density + 0.5f);
    }
}
