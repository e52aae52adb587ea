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

/**
 * Static sizing state for the keyboard; cachedLayout stays stale until computeScale,
 * updateForConfiguration, clearLayoutCache, onConfigChanged or refresh sets it to null.
 */
public class ThemeScale extends KeyboardDimens {
    public static float baseScale = 1;
    public static float landScale = 1;
    public static float maxHeightRatio = 0.75f;

    public static int portraitLevel = 10;

    public static int landLevel = -1;

    public static int ratioLevel = 5;

    public static int arrowLevel = 1;

    public static int bgColorRed = -39424;

    public static int bgColorGold = -6560512;

    public static int bgColorGreen = -16732178;
    private static KeyboardSize cachedLayout = null;
    private static Boolean enabled = true;

    /**
     * Returns the candidate area size and, as a side effect, stores keyboardWidth and
     * keyboardHeight; the height is never below two scaled key heights.
     */
    public static Point getKeyboardSize(Context paramContext) {
        int keyboardSize = LayoutModeManager.getCurrent().getCandidateHeight(paramContext);
        int y = keyboardSize;
        int minY = getScaledKeyHeight(paramContext)*2;
        if(keyboardSize <= minY){
            y = minY;
        }
        // 初始化成员变量
        keyboardWidth = ResourceUtils.getMinScreenSize(paramContext);
        keyboardHeight = y;

        return new Point(keyboardWidth, y);
    }

    public static int getScaledKeyHeight(Context paramContext) {
        double frontSize = PreferenceHelper.getFrontSizePercent(paramContext);
        // The scale is (frontSize/20 - 3) * 10 + 100 percent, so frontSize 60 gives 100% and each
        // 20 points moves it by 10%; the int cast truncates.
        int baseKeyHeight = (int) (LayoutModeManager.getCurrent().getBaseHeight(paramContext) * (((float) (frontSize / 20.0 + 1.0) - 4.0F) * 10.0F + 100.0F) / 100.0F);
        return baseKeyHeight;
    }

    public static int getGapX(Context paramContext) {
        return LayoutModeManager.getCurrent().getGapX(paramContext);
    }

    public static int getGapY(Context paramContext) {
        return LayoutModeManager.getCurrent().getGapY(paramContext);
    }

    /**
     * Same formula as getScaledKeyHeight but with the level passed in, e.g. dur 80 scales the base
     * height to 110%.
     */
    public static int getScaledKeyHeightFor(Context paramContext, int dur) {
        double d1 = dur;
        return (int) (LayoutModeManager.getCurrent().getBaseHeight(paramContext) * (((float) (d1 / 20.0 + 1.0) - 4.0F) * 10.0F + 100.0F) / 100.0F);
    }

    /**
     * The first result is cached and returned on every later call, even if the context,
     * orientation or arrow-key preference changes, until something clears cachedLayout.
     */
    public static KeyboardSize getKeyboardLayout(Context paramContext) {
        if (cachedLayout != null) {
            return cachedLayout;
        }

        KeyboardSize layout = new KeyboardSize();
        int i = 0;
        // The arrow row adds its height only when the per-mode ArrowKey preference is on.
        if (ResourceUtils.getBooleanPreference(paramContext, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            i = getArrowKeyHeight(paramContext);
        }


        float dim = paramContext.getResources().getDimension(R.dimen.keyboard_layout_marginTop);
        layout.set(ResourceUtils.getMinScreenSize(paramContext), 4 * getBaseKeyHeight(paramContext), i, dim);

        cachedLayout = layout;
        return layout;
    }

    static int getBaseKeyHeight(Context paramContext) {
        return LayoutModeManager.getCurrent().getKeyHeight(paramContext);
    }
    static int getArrowKeyHeight(Context paramContext) {
        int keyHeight = (int) paramContext.getResources().getDimension(R.dimen.bottom_edit_key_height);
        return DensityUtils.adjustSize(keyHeight);
    }

    /**
     * 根据档位计算键盘缩放比例，同时清除缓存的布局
     */
    public static float computeScale(int dur) {
        cachedLayout = null;
        Resources resources = CoolKeyboardApplication.getInstance().getApplicationContext().getResources();
        return (dur - resources.getInteger(R.integer.KEY_BASE_Keyboardheight)) * 0.05F + 1.0F;
    }


    public static void updateForConfiguration(Configuration paramConfiguration) {
        cachedLayout = null;
        Context paramContext = CoolKeyboardApplication.getInstance().getApplicationContext();

        // 1 is Configuration.ORIENTATION_PORTRAIT; every other value, including undefined, takes
        // the landscape keys.
        if (paramConfiguration.orientation == 1) {
            float pref = computeScale(ResourceUtils.getIntPreference(paramContext, "PortraitKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight));
            // A stored percent wins over the scale computed from the level preference, which only
            // serves as the default.
            heightScale = AppPreferences.getInstance().getFloatOrDefault("PortraitKeyboardheightPercent", pref);
        } else {
            float pref = computeScale(ResourceUtils.getIntPreference(paramContext, "LandKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight));
            heightScale = AppPreferences.getInstance().getFloatOrDefault("LandKeyboardheightPercent", pref);
        }
    }

    public static Point getWindowSize(Context paramContext) {
        KeyboardSize layout = getKeyboardLayout(paramContext);
        Point keyboardSize = getKeyboardSize(paramContext);
        // Total window height is the candidate area plus the key area from the cached layout.
        return new Point(layout.width, keyboardSize.y + layout.height);
    }

    /**
     * Zeroing both values makes the next initSizes call recompute them.
     */
    public static void resetCache() {
        // reset cached size
        leftMenuWidth = 0;
        leftMenuKeyHeight = 0;
    }

    public static void clearLayoutCache() {
        cachedLayout = null;
    }

    /**
     * paramString1 is a theme id, "package" or "package:variant". A variant other than "default"
     * becomes a prefix on the resource name, e.g. "pkg:blue" looks up "blue_" plus paramString2.
     */
    public static int getThemeResId(Context paramContext, String paramString1, String paramString2) {
        String pkgPrefix = getPackageSuffix(paramString1);
        String packagePrefix = joinPrefix(pkgPrefix, paramString2);
        String pk = paramString1.split(":")[0];
        int resourceId;
        Context pkgContext = paramContext;
        try {
            // Flag 2 is Context.CONTEXT_IGNORE_SECURITY. If the package is missing, the app's own
            // context is kept and the unprefixed name is used.
            pkgContext = paramContext.createPackageContext(pk, 2);
        } catch (PackageManager.NameNotFoundException e) {
            packagePrefix = paramString2;
        }
        resourceId = ResourceUtils.resolveIntegerWithFallback(pkgContext, paramContext, packagePrefix, paramString2);
        return resourceId;
    }

    /**
     * Returns null for no variant or the "default" variant, otherwise the variant with a trailing
     * underscore.
     */
    public static String getPackageSuffix(String paramString) {
        String[] segments = paramString.split(":");
        if (segments.length == 1 || (segments.length == 2 && segments[1].equals("default")))
            return null;
        return segments[1] + '_';
    }

    public static String joinPrefix(String paramString1, String paramString2) {
        if (paramString1 == null)
            return paramString2;

        return paramString1 + paramString2;
    }

    /**
     * Turns a transparency percent into an alpha from 0 to 255: 0 gives 255, 100 gives 0, 50 gives
     * 127. Input outside 0..100 goes out of that range.
     */
    public static int alphaFromPercent(int paramInt) {
        return (100 - paramInt) * 255 / 100;
    }

    public static void initSizes(Context paramContext) {

        // Skips the work only when both values are set, so a computed zero forces a recompute on
        // every call.
        if (ThemeScale.leftMenuWidth != 0 && ThemeScale.leftMenuKeyHeight != 0) {

            return;
        }

        Resources paramContext1 = paramContext.getResources();
        ThemeScale.leftMenuWidth = (int) ((float) paramContext1.getDisplayMetrics().widthPixels * LayoutModeManager.getCurrent().getLeftMenuWidthRatio(paramContext));
        ThemeScale.leftMenuKeyHeight = (int) (paramContext1.getDimension(R.dimen.leftmenu_key_height_delta) + getBaseKeyHeight(paramContext) * 3 / 4f);

        // heightScale must already match the orientation, or the left menu keys get the wrong
        // scale.
        ThemeScale.leftMenuKeyHeight = (int) (ThemeScale.leftMenuKeyHeight * heightScale);
    }

    public static int getKeyDensityPx(Context paramContext) {
        // 49 dp converted to pixels.
        int dense = (int) (paramContext.getResources().getDisplayMetrics().density * 49.0F);
        return dense;
    }


    public static int getKeyCount(Context paramContext) {
        int density = getKeyDensityPx(paramContext);
        if (density > 0) {
            // Division happens before multiplying by 3, e.g. width 1080 at density 3 (147 px)
            // gives 7 * 3 = 21.
            return paramContext.getResources().getDisplayMetrics().widthPixels / density * 3;
        }
        return 0;
    }

    /**
     * updateForConfiguration also clears cachedLayout, so the first reset is redundant but
     * harmless.
     */
    public static void onConfigChanged(Context paramContext, Configuration paramConfiguration) {

        cachedLayout = null;
        updateForConfiguration(paramConfiguration);
        getKeyboardSize(paramContext);
    }

    /**
     * 清除cachedLayout缓存，并重新计算键盘尺寸
     *
     * @param paramContext
     */
    public static void refresh(Context paramContext) {
        cachedLayout = null;
        getKeyboardSize(paramContext);

    }


    /**
     * Also makes the value the active heightScale; setLandScale does the same, so the last call
     * wins.
     */
    public static void setBaseScale(Float paramFloat) {
        baseScale = paramFloat;
        heightScale = baseScale;
    }

    public static void setLandScale(Float paramFloat) {
        landScale = paramFloat;
        heightScale = landScale;
    }

    public static float getKeyRatio(Context paramContext, int paramInt) {
        Point keyboardSize = getKeyboardSize(paramContext);
        // The height left after the candidate area, as a ratio of four key rows plus the optional
        // arrow row; a non-positive result means no room is left.
        int candidateHeight = paramInt - keyboardSize.y;
        int editKeyHeight = 0;
        if (ResourceUtils.getBooleanPreference(paramContext, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            editKeyHeight = getArrowKeyHeight(paramContext);
        }
        int baseKeyHeight = getBaseKeyHeight(paramContext) * 4 + editKeyHeight;
        return candidateHeight / ((float) baseKeyHeight + 0.0F);
    }

    public static float getKeyRatioF(Context paramContext, float paramFloat) {
        Point keyboardSize = getKeyboardSize(paramContext);
        float candidateHeight = paramFloat - keyboardSize.y;
        int editKeyHeight = 0;
        if (ResourceUtils.getBooleanPreference(paramContext, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            editKeyHeight = getArrowKeyHeight(paramContext);
        }
        int baseKeyHeight = getBaseKeyHeight(paramContext) * 4 + editKeyHeight;
        float kbRatio = candidateHeight / (baseKeyHeight + 0.0F);
        return kbRatio;
    }

    /**
     * For 1 (portrait) returns the longer screen side, for 2 (landscape) the shorter one; any
     * other value returns heightPixels as is.
     */
    public static int getScreenDimension(Context paramContext, int orientation) {
        DisplayMetrics displayMetrics = paramContext.getResources().getDisplayMetrics();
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
     * @param paramContext
     * @param paramInt 屏幕方向
     * @return
     */
    public static int getMaxKeyboardHeight(Context paramContext, int paramInt) {
        float portraitScale;
        if (2 == paramInt) {
            portraitScale = computeScale(ratioLevel);
        } else {
            portraitScale = computeScale(portraitLevel);
        }
        int tmp = 0;

        if (ResourceUtils.getBooleanPreference(paramContext, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            tmp = getArrowKeyHeight(paramContext);
        }
        int baseKeyHeight = getBaseKeyHeight(paramContext) * 4;
        // Scaled key area plus the unscaled candidate area, capped below at maxHeightRatio of the
        // screen dimension for this orientation.
        int generalKeyboardHeight = (int) ((baseKeyHeight + tmp) * portraitScale) + getKeyboardSize(paramContext).y;
        int test = (int) (getScreenDimension(paramContext, paramInt) * maxHeightRatio);
        if (generalKeyboardHeight <= test)
            return generalKeyboardHeight;
        else
            return test;
    }


    public static int getKeyboardHeight(Context paramContext, int paramInt) {
        float generalKeyboardHeight;
        if (2 == paramInt) {
            // Orientation 2 uses arrowLevel and the others landLevel; with the defaults, landLevel
            // -1 gives a scale below 1.
            generalKeyboardHeight = computeScale(arrowLevel);
        } else {
            generalKeyboardHeight = computeScale(landLevel);

        }

        int arrowKeyHeight = 0;
        if (ResourceUtils.getBooleanPreference(paramContext, LayoutModeManager.getCurrent().getPrefKey("ArrowKey"), R.bool.KEY_DEFAULT_ArrowKey)) {
            arrowKeyHeight = getArrowKeyHeight(paramContext);
        }
        int baseKeyHeight = getBaseKeyHeight(paramContext) * 4;
        return (int) ((baseKeyHeight + arrowKeyHeight) * generalKeyboardHeight) + getKeyboardSize(paramContext).y;
    }

    public static Boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(Boolean enabled) {
        ThemeScale.enabled = enabled;
    }

}
