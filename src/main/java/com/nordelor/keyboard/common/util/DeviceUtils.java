package com.nordelor.keyboard.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

/**
 * What this device and system version support, and the device facts sent with requests.
 */
public class DeviceUtils {

    private static int sdk() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceId(Context context) {
        return AppUtils.getGoid(context);
    }

    public static String getChannel(Context context) {
        return AppUtils.getChannel(context);
    }

    public static int getVersionCode(Context context) {
        return AppUtils.getVersionCode(context);
    }

    public static String getLanguage(Context context) {
        return AppUtils.getLanguage(context);
    }

    public static String getSystemVersionName() {
        return Build.VERSION.RELEASE;
    }

    /** True when the screen is at least "large" (a tablet). */
    public static boolean isTablet() {
        return (Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad() {
        return isTablet();
    }

    public static boolean isHoneycombOrLater() {
        return sdk() >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Animations can be cancelled and stickers shown from API 8 (Froyo) on. */
    public static boolean isSupported() {
        return sdk() >= Build.VERSION_CODES.FROYO;
    }

    /** The emoji panel needs colour emoji in the system font (API 19). */
    public static boolean isFaceKeyboardEnabled() {
        return sdk() >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isHardwareAccelerationSupported() {
        return sdk() >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Layers of views on hardware came with API 11; older systems lack them. */
    public static boolean isHardwareLayerUnsupported() {
        return sdk() < Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsLayerType() {
        return sdk() >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isMultitouchCheckSupported() {
        return sdk() >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Paint.hasGlyph came with API 23. */
    public static boolean supportsGlyphCheck() {
        return sdk() >= Build.VERSION_CODES.M;
    }

    public static boolean supportsAnimatedStickers() {
        return sdk() >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsGifPlayback() {
        return sdk() >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean supportsOverScroll() {
        return sdk() >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Hidden views of the candidate menu are collapsed from API 11 on, else kept invisible. */
    public static boolean shouldCollapseHiddenViews() {
        return sdk() >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** The popup of API 24 (Nougat) keeps its old layout when updated to the same width. */
    public static boolean needsPopupWidthFix() {
        return sdk() == Build.VERSION_CODES.N || sdk() == Build.VERSION_CODES.N_MR1;
    }

    /** Lists get a plain accessibility delegate on API 14+, where list accessibility events exist. */
    public static boolean needAccessibilityDelegate() {
        return sdk() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** The stopped-loading callbacks are skipped only on systems older than API 11. */
    public static boolean shouldSkipCallback() {
        return sdk() < Build.VERSION_CODES.HONEYCOMB;
    }

    /** True when an accessibility service is on. */
    public static boolean isAccessibilityEnabled() {
        Context context = AppUtils.getContext();
        if (context == null) {
            return false;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }
}
