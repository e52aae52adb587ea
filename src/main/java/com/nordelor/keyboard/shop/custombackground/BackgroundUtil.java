package com.nordelor.keyboard.shop.custombackground;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.shop.custombackground.bean.BackgroundItem;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;

import java.io.File;

/**
 * The keyboard's custom background: a picture for portrait and one for landscape, either a photo
 * cropped into the app's files (Vbackground.png, Hbackground.png) or a downloaded online
 * background. The keyboard reads the picture of its orientation from getBackgroundPath.
 */
public class BackgroundUtil {

    private static final String PREFS = "custom_background";
    private static final String KEY_PORTRAIT = "background_portrait";
    private static final String KEY_LANDSCAPE = "background_landscape";
    public static final String PORTRAIT_FILE = "Vbackground.png";
    public static final String LANDSCAPE_FILE = "Hbackground.png";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? KEY_LANDSCAPE : KEY_PORTRAIT;
    }

    /** The picture of the orientation (ORIENTATION_PORTRAIT or _LANDSCAPE), or null when none. */
    public static String getBackgroundPath(Context context, int orientation) {
        if (context == null) {
            return null;
        }
        String path = prefs(context).getString(key(orientation), null);
        return !TextUtils.isEmpty(path) && new File(path).isFile() ? path : null;
    }

    public static boolean hasBackground(Context context, int orientation) {
        return getBackgroundPath(context, orientation) != null;
    }

    public static boolean hasCustomBackground(Context context) {
        return hasBackground(context, Configuration.ORIENTATION_PORTRAIT)
                || hasBackground(context, Configuration.ORIENTATION_LANDSCAPE);
    }

    /** One picture for both orientations (a single background page) rather than one each. */
    public static boolean isSinglePageMode(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.custom_background_single_page);
    }

    /** Uses the downloaded pictures of an online background. */
    public static void applyBackground(Context context, BackgroundItem item) {
        if (context == null || item == null) {
            return;
        }
        String dir = SoundStorePaths.Dirs.CUSTOM_BACKGROUND;
        prefs(context).edit()
                .putString(KEY_PORTRAIT, new File(dir, CustomBackgroundManager.hashFileName(item.getPortraitUrl())).getPath())
                .putString(KEY_LANDSCAPE, new File(dir, CustomBackgroundManager.hashFileName(item.getLandscapeUrl())).getPath())
                .commit();
    }

    /** Uses the photo just cropped for the orientation (the background page of that orientation). */
    public static void saveCroppedBackground(Context context, int orientation) {
        if (context == null) {
            return;
        }
        String file = orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_FILE : PORTRAIT_FILE;
        prefs(context).edit()
                .putString(key(orientation), new File(context.getFilesDir(), file).getPath())
                .commit();
    }

    /**
     * Uses the photo just cropped on the single background page (always Vbackground.png) for
     * both orientations, in place of any online background.
     */
    public static void removeTempBackground(Context context) {
        if (context == null) {
            return;
        }
        String path = new File(context.getFilesDir(), PORTRAIT_FILE).getPath();
        prefs(context).edit().putString(KEY_PORTRAIT, path).putString(KEY_LANDSCAPE, path).commit();
    }

    /** No custom background for the orientation any more; a cropped photo of it is deleted. */
    public static void removeBackground(Context context, int orientation) {
        if (context == null) {
            return;
        }
        String path = prefs(context).getString(key(orientation), null);
        prefs(context).edit().remove(key(orientation)).commit();
        if (path != null && path.startsWith(context.getFilesDir().getPath())
                && !path.equals(prefs(context).getString(key(
                orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE), null))) {
            new File(path).delete();
        }
    }

    public static void clearBackground(Context context) {
        removeBackground(context, Configuration.ORIENTATION_PORTRAIT);
        removeBackground(context, Configuration.ORIENTATION_LANDSCAPE);
    }

    /** A theme was applied: the theme's own background shows again. */
    public static void resetBackground(Context context) {
        clearBackground(context);
    }
}
