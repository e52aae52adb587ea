/*
 * Static sizing helpers for the keyboard window, key rows and left menu, plus lookups of integer
 * resources inside theme packages. Stored height levels become scale factors in computeScale, and
 * updateForConfiguration puts the portrait or landscape factor into heightScale. getKeyboardLayout
 * caches a KeyboardSize until computeScale, updateForConfiguration, clearLayoutCache,
 * onConfigChanged or refresh clears it. heightScale, keyboardWidth, keyboardHeight and the
 * left-menu sizes are static fields inherited from KeyboardDimens, so they are the same values
 * ThemeLayout reads and writes.
 */
package com.nordelor.keyboard.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.base.DensityUtils;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

public class ThemeScale extends KeyboardDimens {
    /**
     * baseScale and landScale hold the last values passed to setBaseScale and setLandScale, and
     * each setter also copies its value into heightScale.
     */
    public static float baseScale = 1;
    public static float landScale = 1;
    /**
     * Ceiling used by getMaxKeyboardHeight, as a fraction of the screen dimension for the
     * orientation.
     */
    public static float maxHeightRatio = 0.75f;

    /**
     * Levels passed to computeScale. getMaxKeyboardHeight uses portraitLevel outside landscape and
     * ratioLevel in landscape; getKeyboardHeight uses landLevel outside landscape and arrowLevel
     * in landscape.
     */
    public static int portraitLevel = 10;

    public static int landLevel = -1;

    public static int ratioLevel = 5;

    public static int arrowLevel = 1;

    public static int bgColorRed = -39424;

    public static int bgColorGold = -6560512;

    public static int bgColorGreen = -16732178;
    /**
     * Not keyed by orientation, arrow setting or key height, so it has to be cleared whenever any
     * of those change.
     */
    private static KeyboardSize cachedLayout = null;
    private static Boolean enabled = true;

    public static Point getKeyboardSize(Context context) {
        int candidateHeight = LayoutModeManager.getCurrent().getCandidateHeight(context);
        int y = candidateHeight;
        int minY = getScaledKeyHeight(context)*2;
        // Same floor as ThemeLayout.getWindowPoint: the top area is at least twice the scaled key
        // height, and the result is also written to keyboardWidth and keyboardHeight.
        if(candidateHeight <= minY){
            y = minY;
        }
        // 初始化成员变量
        keyboardWidth = ResourceUtils.getMinScreenSize(context);
        keyboardHeight = y;

        return new Point(keyboardWidth, y);
    }

    public static int getScaledKeyHeight(Context context) {
        double frontSize = PreferenceHelper.getFrontSizePercent(context);
        // Gives (70 + frontSize / 2) percent of the base height, as in ThemeLayout.getKeyHeightPx,
        // e.g. frontSize 40 gives 90%.
        return (int) (LayoutModeManager.getCurrent().getBaseHeight(context) * (((float) (frontSize / 20.0 + 1.0) - 4.0F) * 10.0F + 100.0F) / 100.0F);
    }

    public static int getGapX(Context context) {
        return LayoutModeManager.getCurrent().getGapX(context);
    }

    public static int getGapY(Context context) {
        return LayoutModeManager.getCurrent().getGapY(context);
    }

    /**
     * Same formula as getScaledKeyHeight but with the level passed in, e.g. level 80 scales the base
     * height to 110%.
     */
    public static int getScaledKeyHeightFor(Context context, int level) {
        return (int) (LayoutModeManager.getCurrent().getBaseHeight(context) * (((float) (level / 20.0 + 1.0) - 4.0F) * 10.0F + 100.0F) / 100.0F);
    }

    public static KeyboardSize getKeyboardLayout(Context context) {
        // Returns the cached size even if the arrow setting, key height or orientation changed
        // since it was built.
        if (cachedLayout != null) {
            return cachedLayout;
        }

        KeyboardSize layout = new KeyboardSize();
        int arrowKeyHeight = 0;
        // Reads the arrow flag through the layout mode's own key, whereas ThemeLayout.buildLayout
        // reads "ArrowKey" from the "theme_phone" store.
        if (ResourceUtils.getBooleanPreference(context, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            arrowKeyHeight = getArrowKeyHeight(context);
        }


        float dim = context.getResources().getDimension(R.dimen.keyboard_layout_marginTop);
        // Passes the smaller screen side, four base key rows (e.g. 4 × 120 = 480 px) and the arrow
        // row height.
        layout.set(ResourceUtils.getMinScreenSize(context), 4 * getBaseKeyHeight(context), arrowKeyHeight, dim);

        cachedLayout = layout;
        return layout;
    }

    static int getBaseKeyHeight(Context context) {
        return LayoutModeManager.getCurrent().getKeyHeight(context);
    }
    static int getArrowKeyHeight(Context context) {
        int keyHeight = (int) context.getResources().getDimension(R.dimen.bottom_edit_key_height);
        return DensityUtils.adjustSize(keyHeight);
    }

    /**
     * 根据档位计算键盘缩放比例，同时清除缓存的布局
     */
    public static float computeScale(int level) {
        // Side effect: every scale computation drops the cached layout, so getKeyboardLayout
        // rebuilds on its next call.
        cachedLayout = null;
        Resources resources = CoolKeyboardApplication.getInstance().getApplicationContext().getResources();
        // Each level is worth 5%: the KEY_BASE_Keyboardheight level gives 1.0, two levels above
        // give 1.1, and four below give 0.8.
        return (level - resources.getInteger(R.integer.KEY_BASE_Keyboardheight)) * 0.05F + 1.0F;
    }


    public static void updateForConfiguration(Configuration configuration) {
        cachedLayout = null;
        Context context = CoolKeyboardApplication.getInstance().getApplicationContext();

        // Every value other than portrait, including undefined, takes the landscape keys.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            float pref = computeScale(ResourceUtils.getIntPreference(context, "PortraitKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight));
            // The saved percent from AppPreferences is read with the level-derived factor as its
            // default. ThemeLayout.loadKeyboardPercent reads the same keys through ThemeSettings
            // instead.
            heightScale = AppPreferences.getInstance().getFloatOrDefault("PortraitKeyboardheightPercent", pref);
        } else {
            float pref = computeScale(ResourceUtils.getIntPreference(context, "LandKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight));
            heightScale = AppPreferences.getInstance().getFloatOrDefault("LandKeyboardheightPercent", pref);
        }
    }

    public static Point getWindowSize(Context context) {
        KeyboardSize layout = getKeyboardLayout(context);
        Point keyboardSize = getKeyboardSize(context);
        // Same sum as ThemeLayout.getLayoutPoint, but it uses the cached layout and leaves
        // ThemeLayout.layout untouched.
        return new Point(layout.width, keyboardSize.y + layout.height);
    }

    public static void resetCache() {
        // reset cached size
        leftMenuWidth = 0;
        leftMenuKeyHeight = 0;
    }

    public static void clearLayoutCache() {
        cachedLayout = null;
    }

    /**
     * themeId is a theme id, "package" or "package:variant". A variant other than "default"
     * becomes a prefix on the resource name, e.g. "pkg:blue" looks up "blue_" plus name.
     */
    public static int getThemeResId(Context context, String themeId, String name) {
        // getPackageSuffix returns null for "pkg" or "pkg:default", and joinPrefix then keeps the
        // bare name.
        String pkgPrefix = getPackageSuffix(themeId);
        String packagePrefix = joinPrefix(pkgPrefix, name);
        String pk = themeId.split(":")[0];
        Context pkgContext = context;
        try {
            // If the package is missing, the app's own context is kept and the unprefixed name is
            // used.
            pkgContext = context.createPackageContext(pk, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            packagePrefix = name;
        }
        // Passes both the package context with the prefixed name and the app context with the bare
        // name to resolveIntegerWithFallback.
        return ResourceUtils.resolveIntegerWithFallback(pkgContext, context, packagePrefix, name);
    }

    public static String getPackageSuffix(String themeId) {
        String[] segments = themeId.split(":");
        // "pkg" and "pkg:default" give null and "pkg:blue" gives "blue_"; with three segments such
        // as "a:b:c" only "b" is used.
        if (segments.length == 1 || (segments.length == 2 && segments[1].equals("default")))
            return null;
        return segments[1] + '_';
    }

    public static String joinPrefix(String prefix, String name) {
        if (prefix == null)
            return name;

        return prefix + name;
    }

    public static int alphaFromPercent(int percent) {
        // Inverts a percentage into a 0–255 alpha: 0 gives 255, 100 gives 0, and 40 gives 60 × 255
        // / 100 = 153 under integer division.
        return (100 - percent) * 255 / 100;
    }

    public static void initSizes(Context context) {

        // Sizes are computed once and kept whatever the orientation, unlike
        // ThemeLayout.updateMetrics, until resetCache or ThemeLayout.resetMetrics zeroes them.
        if (ThemeScale.leftMenuWidth != 0 && ThemeScale.leftMenuKeyHeight != 0) {

            return;
        }

        Resources resources = context.getResources();
        // Uses the current widthPixels and configuration as they are; with key row 120, delta 10
        // and heightScale 1.0 the key height comes to 100 px.
        ThemeScale.leftMenuWidth = (int) ((float) resources.getDisplayMetrics().widthPixels * LayoutModeManager.getCurrent().getLeftMenuWidthRatio(context));
        ThemeScale.leftMenuKeyHeight = (int) (resources.getDimension(R.dimen.leftmenu_key_height_delta) + getBaseKeyHeight(context) * 3 / 4f);

        ThemeScale.leftMenuKeyHeight = (int) (ThemeScale.leftMenuKeyHeight * heightScale);
    }

    public static int getKeyDensityPx(Context context) {
        // Converts 49 dp to pixels, e.g. density 2.0 gives 98.
        return (int) (context.getResources().getDisplayMetrics().density * 49.0F);
    }


    public static int getKeyCount(Context context) {
        int density = getKeyDensityPx(context);
        if (density > 0) {
            // Integer division happens before the multiply: 1080 / 98 = 11, times 3 is 33. The
            // check avoids dividing by zero when the cast yields 0.
            return context.getResources().getDisplayMetrics().widthPixels / density * 3;
        }
        return 0;
    }

    public static void onConfigChanged(Context context, Configuration configuration) {

        // updateForConfiguration clears the cache as well; getKeyboardSize runs only for its side
        // effect on keyboardWidth and keyboardHeight.
        cachedLayout = null;
        updateForConfiguration(configuration);
        getKeyboardSize(context);
    }

    /**
     * 清除cachedLayout缓存，并重新计算键盘尺寸
     *
     * @param context
     */
    public static void refresh(Context context) {
        cachedLayout = null;
        getKeyboardSize(context);

    }


    public static void setBaseScale(Float scale) {
        baseScale = scale;
        // Whichever of setBaseScale or setLandScale ran last decides heightScale.
        heightScale = baseScale;
    }

    public static void setLandScale(Float scale) {
        landScale = scale;
        heightScale = landScale;
    }

    public static float getKeyRatio(Context context, int height) {
        Point keyboardSize = getKeyboardSize(context);
        // Height left after the top area, divided by the unscaled key area: height 700, top 100,
        // rows 4 × 120 and edit row 120 give 600 / 600 = 1.0.
        int keysHeight = height - keyboardSize.y;
        int editKeyHeight = 0;
        if (ResourceUtils.getBooleanPreference(context, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            editKeyHeight = getArrowKeyHeight(context);
        }
        int baseKeyHeight = getBaseKeyHeight(context) * 4 + editKeyHeight;
        return keysHeight / ((float) baseKeyHeight + 0.0F);
    }

    /**
     * Same as getKeyRatio, but a fractional input height is kept through the subtraction.
     */
    public static float getKeyRatioF(Context context, float height) {
        Point keyboardSize = getKeyboardSize(context);
        float keysHeight = height - keyboardSize.y;
        int editKeyHeight = 0;
        if (ResourceUtils.getBooleanPreference(context, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            editKeyHeight = getArrowKeyHeight(context);
        }
        int baseKeyHeight = getBaseKeyHeight(context) * 4 + editKeyHeight;
        return keysHeight / (baseKeyHeight + 0.0F);
    }

    public static int getScreenDimension(Context context, int orientation) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Orientation 1 returns the longer side and 2 the shorter, whatever the current metrics;
        // e.g. 1080 × 2340 gives 2340 for 1 and 1080 for 2. Any other value returns heightPixels
        // as it is.
        if (1 == orientation) {
            if (displayMetrics.heightPixels > displayMetrics.widthPixels)
                return displayMetrics.heightPixels;
            return displayMetrics.widthPixels;
        }
        if (2 == orientation) {
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                return displayMetrics.heightPixels;
            }
            return displayMetrics.widthPixels;
        }
        return displayMetrics.heightPixels;
    }

    /**
     * 计算键盘高度，并限制在屏幕尺寸的 maxHeightRatio 以内
     *
     * @param context
     * @param orientation 屏幕方向
     * @return
     */
    public static int getMaxKeyboardHeight(Context context, int orientation) {
        float scale;
        if (2 == orientation) {
            // The level-derived scale drives this height, not the saved percent, and computeScale
            // also drops the cached layout.
            scale = computeScale(ratioLevel);
        } else {
            scale = computeScale(portraitLevel);
        }
        int arrowKeyHeight = 0;

        if (ResourceUtils.getBooleanPreference(context, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            arrowKeyHeight = getArrowKeyHeight(context);
        }
        int baseKeyHeight = getBaseKeyHeight(context) * 4;
        // Scaled key area plus top area, e.g. 480 × 1.25 = 600 plus 100 gives 700. That stands
        // against a 2340 × 0.75 = 1755 cap, while in landscape 1080 × 0.75 = 810 would be the
        // ceiling.
        int generalKeyboardHeight = (int) ((baseKeyHeight + arrowKeyHeight) * scale) + getKeyboardSize(context).y;
        int maxHeight = (int) (getScreenDimension(context, orientation) * maxHeightRatio);
        if (generalKeyboardHeight <= maxHeight)
            return generalKeyboardHeight;
        else
            return maxHeight;
    }


    public static int getKeyboardHeight(Context context, int orientation) {
        float scale;
        if (2 == orientation) {
            scale = computeScale(arrowLevel);
        } else {
            scale = computeScale(landLevel);

        }

        int arrowKeyHeight = 0;
        if (ResourceUtils.getBooleanPreference(context, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            arrowKeyHeight = getArrowKeyHeight(context);
        }
        int baseKeyHeight = getBaseKeyHeight(context) * 4;
        // Same formula as getMaxKeyboardHeight but without the screen cap.
        return (int) ((baseKeyHeight + arrowKeyHeight) * scale) + getKeyboardSize(context).y;
    }

    public static Boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(Boolean enabled) {
        ThemeScale.enabled = enabled;
    }

}
