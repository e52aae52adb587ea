package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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
