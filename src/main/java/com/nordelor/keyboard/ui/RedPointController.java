package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.keyboardmanage.controller.CandidateController;
import com.nordelor.keyboard.statistic.StatisticBase;
import com.sylario.coolkeyboard.base.app.BaseApplication;

/**
 * Red points on keyboard entries: a local one (new content found on the phone) or one the
 * server asked for; reports when one is shown or tapped.
 */
public class RedPointController {

    public enum RedPointType {
        LOCAL,
        SERVER
    }

    /* The top menu entries whose red points light the logo point (see TopMenuDataProvider.hasRedPoint). */
    private static final long[] MENU_POINT_IDS = {2L, 4L, 6L, 9L};

    private static RedPointType themePointType;
    private static RedPointType facePointType;

    private final Context context;
    private final CandidateController controller;
    private int pointMode;

    public RedPointController(Context context, CandidateController controller) {
        this.context = context;
        this.controller = controller;
    }

    /** The theme point due now (the candidate bar puts it on an entry button or in the menu). */
    public RedPointType loadThemePointType() {
        return getThemeRedPointType();
    }

    public RedPointType loadFacePointType() {
        return getFaceRedPointType();
    }

    public static void setThemePointType(RedPointType type) {
        themePointType = type;
    }

    public static void setFacePointType(RedPointType type) {
        facePointType = type;
    }

    /** The theme point has no entry button to sit on and is shown in the top menu instead. */
    public void setThemePointInMenu(boolean inMenu) {
        preferences().edit().putBoolean("topmenu_theme_point_in_menu", inMenu).commit();
    }

    /**
     * One bit a point shown in the top menu: bits 0-3 the entries 2, 4, 6 and 9, bit 4 the theme
     * point when it sits in the menu.
     */
    public int getPointMode() {
        int mode = 0;
        for (int i = 0; i < MENU_POINT_IDS.length; i++) {
            if (isRedPointShown(MENU_POINT_IDS[i])) {
                mode |= 1 << i;
            }
        }
        if (themePointType != null && preferences().getBoolean("topmenu_theme_point_in_menu", false)) {
            mode |= 1 << MENU_POINT_IDS.length;
        }
        return mode;
    }

    public void setPointMode(int mode) {
        this.pointMode = mode;
    }

    /** The logo button carries a point while any point waits in the menu. */
    public boolean shouldShowLogoPoint() {
        return pointMode != 0;
    }

    public static void reportLocal(String pointId, String action, String position) {
        report("red_" + action, pointId, position, "1");
    }

    public static void reportServer(String pointId, String action, String position) {
        report("red_" + action, pointId, position, "2");
    }

    private static void report(String operation, String pointId, String position, String source) {
        StatisticBase.newBuilder()
                .setOperationCode(operation)
                .setEntrance(pointId)
                .setPosition(position)
                .setRemark(source)
                .build()
                .sendStatistic();
    }

    /*
     * The red points of the top menu, kept in the default preferences (the AppPreferences file):
     * an item's under its id ("13" for the clipboard), the local theme and face points under the
     * flags the keyboard sets when new local content is found.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
    }

    public static boolean isRedPointShown(long itemId) {
        return preferences().getBoolean(String.valueOf(itemId), false);
    }

    public static void setRedPointShown(long itemId, boolean shown) {
        preferences().edit().putBoolean(String.valueOf(itemId), shown).commit();
    }

    public static void setAdRedPointShown(boolean shown, int position) {
        preferences().edit().putBoolean("topmenu_ad_position_prefix_" + position, shown).commit();
    }

    /**
     * LOCAL while a new local theme waits to be seen, null when no theme red point is due.
     */
    public static RedPointType getThemeRedPointType() {
        return preferences().getBoolean("key_topmenu_theme_new_flag_local", false) ? RedPointType.LOCAL : null;
    }

    public static boolean isThemeRedPointShown() {
        return getThemeRedPointType() != null;
    }

    public static void clearThemeRedPoint(Context context) {
        preferences().edit().putBoolean("key_topmenu_theme_new_flag_local", false).commit();
    }

    public static RedPointType getFaceRedPointType() {
        return preferences().getBoolean("KEY_FACEKEYOBARD_ADD_MORE", false) ? RedPointType.LOCAL : null;
    }
}
