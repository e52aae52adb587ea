package com.nordelor.keyboard.base;

import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.nordelor.keyboard.common.util.AppUtils;

/**
 * Sizes of the keyboard adjusted to the screen. Layout sizes are made for screens at least
 * 360 dp wide; on narrower screens they shrink in proportion, so a row of keys still fits.
 */
public class DensityUtils {

    private static final float BASE_WIDTH_DP = 360f;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static float widthDp() {
        DisplayMetrics dm = metrics();
        return Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
    }

    /** The factor for sizes: 1 on screens of 360 dp and wider, less on narrower ones. */
    private static float factor() {
        float w = widthDp();
        return w > 0 && w < BASE_WIDTH_DP ? w / BASE_WIDTH_DP : 1f;
    }

    public static boolean isSmallScreen() {
        return widthDp() < BASE_WIDTH_DP;
    }

    public static int scaleSize(int px) {
        return Math.round(px * factor());
    }

    public static int adjustSize(int px) {
        return scaleSize(px);
    }

    /** Sizes of theme templates are given for density 2 (xhdpi); this maps them to the screen. */
    public static int scaleToDensity(int px) {
        return Math.round(px * metrics().density / 2f);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    /** True when the user turned window animations off (animator duration scale 0). */
    public static boolean isTransitionDisabled() {
        android.content.Context context = AppUtils.getContext();
        if (context == null) {
            return false;
        }
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    public static boolean shouldSkipTransition() {
        return isTransitionDisabled();
    }
}
