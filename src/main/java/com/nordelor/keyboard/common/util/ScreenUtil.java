/*
 * The static fields hold the short side, long side, status bar height and densities. apply fills
 * them from a Resources object: first from the system's, then again whenever init or one of its
 * aliases gets a context. The dp and px conversions read the stored densities, so they follow the
 * last resources applied. The Context getters read the current metrics directly.
 */
package com.nordelor.keyboard.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen size and density of the device. The static sizes start from the system metrics and are
 * refreshed from a context whenever init or one of the update calls runs.
 */
public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static float density;
    public static float scaledDensity;

    static {
        // Runs at class load, so the fields hold the system metrics before any context is given.
        apply(Resources.getSystem());
    }

    private static void apply(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Kept in portrait order: width is the short side.
        screenWidth = Math.min(w, h);
        screenHeight = Math.max(w, h);
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The height is a platform dimension looked up by name, and it is 0 when the platform has
        // none.
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void init(Context context) {
        if (context != null) {
            apply(context.getResources());
        }
    }

    public static void initScreen(Context context) {
        init(context);
    }

    public static void updateScreenInfo(Context context) {
        init(context);
    }

    public static void updateScreenSize(Context context) {
        init(context);
    }

    public static void refreshScreenSize(Context context) {
        init(context);
    }

    public static void refreshScreenConfig(Context context) {
        init(context);
    }

    public static void resetDensity(Context context) {
        init(context);
    }

    public static void applyScreenSettings(Context context) {
        init(context);
    }

    /** Reads the sizes of the activity and keeps its window in portrait screen metrics. */
    public static void setupWindow(Activity activity) {
        init(activity);
        Window window = activity.getWindow();
        if (window != null) {
            // The window pans to keep the focused field visible rather than resizing when the soft
            // input opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        // Unlike the fields, this is the width in the current orientation, not the short side.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getNavigationBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(float px) {
        return (int) (px / density + 0.5f);
    }

    public static int px2dp(float px) {
        return pxToDp(px);
    }

    public static float pxToSp(float px) {
        return px / scaledDensity;
    }
}
