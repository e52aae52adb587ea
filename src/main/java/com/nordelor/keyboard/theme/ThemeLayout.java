/*
 * Computes the keyboard window's pixel size from the current layout mode. buildLayout gives the
 * key area: four key rows plus an optional bottom edit row. getWindowPoint gives the top area, and
 * getLayoutPoint joins the two into a width and a total height. The orientation variants copy the
 * Resources configuration, set the target orientation, measure, then put the saved copy back,
 * because the layout mode's sizes are read through those same Resources. Results also land in
 * static fields inherited from KeyboardDimens and so shared with ThemeScale: heightScale,
 * keyboardWidth, keyboardHeight, and the left-menu sizes that updateMetrics caches per
 * orientation.
 */
package com.nordelor.keyboard.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.layout.LayoutModeManager;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

public class ThemeLayout extends KeyboardDimens {
    /**
     * Holds the KeyboardSize from the latest getLayoutPoint call and is overwritten on every call.
     */
    public static KeyboardSize layout = null;
    /**
     * Orientation the current left-menu sizes were computed for; updateMetrics compares against it
     * to decide whether to recompute.
     */
    private static int orientationCache;

    public static int getKeyboardHeightPx(Context context) {
        // Sets heightScale from the portrait keys whatever the device's orientation, while the
        // measurement itself runs under the current configuration.
        loadKeyboardPercent(1);
        return getLayoutPoint(context).y;
    }

    public static void loadKeyboardPercent(int orientation) {
        Context appContext = CoolKeyboardApplication.getInstance().getApplicationContext();
        // Only 1 (Configuration.ORIENTATION_PORTRAIT) takes the portrait keys, and any other value
        // takes the landscape keys. The saved percent is read with the level-derived factor as its
        // default, and computeScale also clears ThemeScale's cached layout.
        if (orientation == 1) {
            heightScale = ThemeSettings.getFloat(appContext, "PortraitKeyboardheightPercent", ThemeScale.computeScale(ResourceUtils.getIntPreference(appContext, "PortraitKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight)));
        } else
            heightScale = ThemeSettings.getFloat(appContext, "LandKeyboardheightPercent", ThemeScale.computeScale(ResourceUtils.getIntPreference(appContext, "LandKeyboardheight", R.integer.KEY_DEFAULT_Keyboardheight)));
    }


    public static int getHeightForOrientation(Context context, int orientation) {

        int heightForOrientation = 0;
        Resources resources = context.getResources();
        // 临时切换到目标方向计算，之后恢复原配置
        Configuration old = new Configuration(resources.getConfiguration());
        Configuration configuration = new Configuration(resources.getConfiguration());
        // Works on a copy and restores the original configuration afterwards, like getPortraitOrLandPoint.
        configuration.orientation = orientation;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // Sets heightScale for the target orientation before measuring; heightScale keeps this
        // value after the method returns, while the configuration is put back.
        ThemeScale.updateForConfiguration(configuration);
        Point windowPoint = getLayoutPoint(context);
        resources.updateConfiguration(old, resources.getDisplayMetrics());
        heightForOrientation = windowPoint.y;
        return heightForOrientation;

    }

    private static int getKeyRowHeight(Context context) {
        return LayoutModeManager.getCurrent().getKeyHeight(context);
    }

    private static int getBaseTopPadding(Context context) {
        return LayoutModeManager.getCurrent().getCandidateHeight(context);
    }

    public static int getKeyboardWidth(Context context) {
        return LayoutModeManager.getCurrent().getKeyboardWidth(context);
    }


    public static Point getPortraitOrLandPoint(Context context, int orientation) {

        Resources resources = context.getResources();
        float scale;

        if (orientation != 2){
            scale = ThemeScale.computeScale(ThemeSettings.getInt(context, "PortraitKeyboardheight", resources.getInteger(R.integer.KEY_DEFAULT_Keyboardheight)));
        }else {
            scale = ThemeScale.computeScale(ThemeSettings.getInt(context, "LandKeyboardheight", resources.getInteger(R.integer.KEY_DEFAULT_Keyboardheight)));
        }
        // 临时切换到目标方向计算，之后恢复原配置
        Configuration old = new Configuration(resources.getConfiguration());
        Configuration setOrientation = new Configuration(resources.getConfiguration());
        // Unlike getHeightForOrientation, heightScale is not recomputed here, so the point uses
        // whatever scale is already set.
        setOrientation.orientation = orientation;
        resources.updateConfiguration(setOrientation, resources.getDisplayMetrics());
        Point portrait = getLayoutPoint(context);
        resources.updateConfiguration(old, resources.getDisplayMetrics());
        return portrait;

    }

    public static Point getLayoutPoint(Context context) {

        // The layout is rebuilt on every call and no cache is consulted, unlike
        // ThemeScale.getKeyboardLayout.
        layout = buildLayout(context);
        Point windowPoint = getWindowPoint(context);
        // Width is layout.width and height is the top area plus layout.height, e.g. a 100 px top
        // area and a 600 px layout height give 700 px.
        return new Point(layout.width, windowPoint.y + layout.height);
    }


    public static KeyboardSize getLayoutForOrientation(Context context, int orientation) {

        Resources resources = context.getResources();
        // 临时切换到目标方向计算，之后恢复原配置
        Configuration old = new Configuration(resources.getConfiguration());
        Configuration setOrientation = new Configuration(resources.getConfiguration());
        setOrientation.orientation = orientation;
        resources.updateConfiguration(setOrientation, resources.getDisplayMetrics());
        // Built while the target orientation is in force, so the KeyboardSize holds that
        // orientation's dimensions.
        KeyboardSize layoutForOrientation = buildLayout(context);
        resources.updateConfiguration(old, resources.getDisplayMetrics());
        return layoutForOrientation;
    }

    public static KeyboardSize buildLayout(Context context) {
        Resources resources = context.getResources();
        KeyboardSize keyboardSize = new KeyboardSize();

        int bottomEditHeight = 0;
        // The arrow/edit row flag is read from the "theme_phone" store; when it is on, that row's
        // dimension is added, otherwise the row counts as 0.
        if (ThemeSettings.getBoolean(context, "ArrowKey", resources.getBoolean(R.bool.KEY_DEFAULT_ArrowKey), "theme_phone")) {
            bottomEditHeight = (int) resources.getDimension(R.dimen.bottom_edit_key_height);
        }
        float marginTop = context.getResources().getDimension(R.dimen.keyboard_layout_marginTop);
        // Passes the screen's smaller side, so the width does not depend on orientation, and four
        // rows of the mode's key height, e.g. 4 × 120 = 480 px.
        keyboardSize.set(ResourceUtils.getMinScreenSize(context), 4 * getKeyRowHeight(context), bottomEditHeight, marginTop);
        return keyboardSize;
    }

    public static Point getWindowPoint(Context context) {
        int rowHeight = getBaseTopPadding(context);
        // The top area is at least two key heights: with candidate height 150 and key height 90,
        // 150 ≤ 180 so 180 is used.
        int minRowHeight = 2 * getKeyHeightPx(context);
        if (rowHeight <= minRowHeight) {
            rowHeight = minRowHeight;
        }
        // Updates the shared keyboardWidth and keyboardHeight statics as a side effect; the
        // returned Point carries the same two values.
        keyboardWidth = ResourceUtils.getMinScreenSize(context);
        keyboardHeight = rowHeight;
        ThemeScale.keyboardWidth = keyboardWidth;
        ThemeScale.keyboardHeight = keyboardHeight;

        return new Point(keyboardWidth, rowHeight);
    }

    public static int getKeyHeightPx(Context context) {
        double frontSize = PreferenceHelper.getFrontSizePercent(context);
        // Scales the mode's base height by (70 + frontSize / 2) percent: frontSize 60 gives 100%,
        // 80 gives 110%, 0 gives 70%. With a 100 px base and frontSize 80 the result is 110 px,
        // truncated toward zero.
        return (int) (LayoutModeManager.getCurrent().getBaseHeight(context) * (((float) (frontSize / 20.0 + 1.0) - 4.0F) * 10.0F + 100.0F) / 100.0F);
    }

    /**
     * Zeroing both sizes makes the next updateMetrics or ThemeScale.initSizes call recompute them.
     */
    public static void resetMetrics() {
        // reset cached size
        leftMenuWidth = 0;
        leftMenuKeyHeight = 0;
    }

    /**
     * Recomputes only when nothing has been computed yet or the orientation changed. switchOrientation allows a
     * temporary switch to landscape, which also measures width from heightPixels.
     */
    public static void updateMetrics(Context context, int orientation, boolean switchOrientation) {

        // 已计算且方向未变时不更新
        if (leftMenuWidth != 0 && leftMenuKeyHeight != 0) {
            // If either size is still 0 the values count as not computed, so even a
            // same-orientation call recomputes.
            if (orientationCache == orientation)
                return;
        }
        // The orientation is recorded before computing; later calls with the same orientation
        // return early once both sizes are non-zero.
        orientationCache = orientation;
        Configuration old = null;
        Resources resources = context.getResources();
        int displayWidth = resources.getDisplayMetrics().widthPixels;

        if (switchOrientation) {
            if (orientation == 2) {
                // In landscape the display height is taken as the width, read before the
                // configuration is switched.
                displayWidth = resources.getDisplayMetrics().heightPixels;
                // 临时切换到横屏配置，计算后恢复
                old = new Configuration(resources.getConfiguration());
                Configuration setOrientation = new Configuration(resources.getConfiguration());
                setOrientation.orientation = orientation;
                resources.updateConfiguration(setOrientation, resources.getDisplayMetrics());
            }
        }

        // Example: width 1080 px and a ratio of 0.2 give 216 px, with the cast truncating any
        // fraction.
        leftMenuWidth = (int) ((float) displayWidth * LayoutModeManager.getCurrent().getLeftMenuWidthRatio(context));
        // Three quarters of one key row plus a fixed delta, then scaled by heightScale: row 120
        // and delta 10 give 100, and heightScale 1.1 turns that into 110.
        leftMenuKeyHeight = (int) (resources.getDimension(R.dimen.leftmenu_key_height_delta) + getKeyRowHeight(context) * 3 / 4.0F);

        leftMenuKeyHeight = (int) (leftMenuKeyHeight * heightScale);

        // Restores only when the configuration was switched above; in every other path old stays
        // null.
        if (orientation == 2 && old != null) {
            resources.updateConfiguration(old, resources.getDisplayMetrics());

        }

    }

}
