// Stands in for com.cs.bd.commerce.util.DrawUtils of the maker's commerce library, which no registry serves.
package com.cs.bd.commerce.util;

import android.content.Context;
import android.content.res.Resources;

/** dp to px with the density read by {@link #resetDensity(Context)} (the system's until then). */
public final class DrawUtils {

    private static float sDensity = Resources.getSystem().getDisplayMetrics().density;

    private DrawUtils() {
    }

    public static void resetDensity(Context context) {
        if (context != null) {
            sDensity = context.getResources().getDisplayMetrics().density;
        }
    }

    public static int dip2px(float dp) {
        return (int) (dp * sDensity + 0.5f);
    }
}
