/*
 * Typed getters and setters over a SharedPreferences file, mostly with one fixed key per setting
 * plus a few generic key/value methods. getInstance hands out one shared instance on the app's
 * default preferences file, while the public constructor opens a separately named file. A few
 * values (the rate-guide time, the GA url and the current keyboard language) go through
 * ThemeSettings instead. For the rate-guide time and the GA url, AppUtil.isPaidUser decides on
 * every call between the local file and ThemeSettings, so a read finds a stored value only if the
 * paid status matches the one at write time.
 */
package com.nordelor.keyboard.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.theme.ThemeSettings;

public class AppPreferences {

    /**
     * Lazily created by getInstance and null until the first call.
     */
    private static AppPreferences instance;

    /**
     * Application context, kept so this long-lived object does not hold on to a shorter-lived
     * context passed in; only the ThemeSettings lookups for the current keyboard language use it.
     */
    private Context context;

    /**
     * Backing store for every method here except those that delegate to ThemeSettings.
     */
    private SharedPreferences preferences;

    private final String themeLastCheckTimeKey = "theme_new_lastcheck_time";
    private final String stickerLastCheckTimeKey = "sticker_new_lastcheck_time";
    private final String customBackgroundKey = "custom_keyboard_background";
    private final String recommendTimeKey = "recommend_time";


    /**
     * Private, so the default-file instance can only be obtained through getInstance.
     */
    private AppPreferences(Context ctx) {
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        context = ctx.getApplicationContext();
    }

    /**
     * 指定文件名
     */
    public AppPreferences(Context context, String prefsName) {
        // MODE_PRIVATE keeps the named file to this app; an instance built here is separate from
        // the getInstance singleton.
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads making the first call at once still end up with one instance.
     */
    public synchronized static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(CoolKeyboardApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * commit() writes synchronously on the calling thread and its boolean result is dropped; every
     * setter in this class works the same way.
     */
    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key) {
        // Returns -1 for an absent key, unlike the named time getters below, which return 0.
        return preferences.getLong(key, -1);
    }

    public void setThemeLastCheckTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(themeLastCheckTimeKey, value);
        editor.commit();
    }

    public long getThemeLastCheckTime() {
        // 0 means no check time has been stored yet; the sticker check time uses the same
        // convention.
        return preferences.getLong(themeLastCheckTimeKey, 0);
    }

    public void setStickerLastCheckTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(stickerLastCheckTimeKey, value);
        editor.commit();
    }

    public long getStickerLastCheckTime() {
        return preferences.getLong(stickerLastCheckTimeKey, 0);
    }


    public int getFacekeyboardEntrance() {
        // An unset entrance method reads as 1.
        return preferences.getInt("key_facekeyboard_entrance", 1);
    }

    public void setFacekeyboardEntrance(int entranceMethod) {
        preferences.edit().putInt("key_facekeyboard_entrance", entranceMethod).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }


    /**
     * The backend is chosen per call: paid users read the local file and others read through
     * ThemeSettings under the same key.
     */
    public long getRateGuideFirstTimeStartServerTime() {
        return AppUtil.isPaidUser(CoolKeyboardApplication.getAppContext()) ?
                preferences.getLong("key_rate_guide_first_time_start_keyboard_server_time", 0) :
                ThemeSettings.getLong(CoolKeyboardApplication.getAppContext(), "key_rate_guide_first_time_start_keyboard_server_time", 0);
    }

    public void setRateGuideFirstTimeStartServerTime(long timeStamp) {
        if (AppUtil.isPaidUser(CoolKeyboardApplication.getAppContext())) {
            preferences.edit().putLong("key_rate_guide_first_time_start_keyboard_server_time", timeStamp).commit();
        } else {
            // Mirrors the getter's branch; non-paid writes go to ThemeSettings.themeUri rather
            // than to the local file.
            ThemeSettings.putLongToUri(CoolKeyboardApplication.getAppContext(), ThemeSettings.themeUri, "key_rate_guide_first_time_start_keyboard_server_time", timeStamp);
        }
    }

    public long getThemeLastModifiedTime() {
        return preferences.getLong("key_theme_lastmodified_time", 0);
    }

    public boolean getNotiCandidatesToPopwindow() {
        return preferences.getBoolean("key_theme_noti_candidates_to_popwindow", false);
    }

    public void setNotiCandidatesToPopwindow(boolean value) {
        preferences.edit().putBoolean("key_theme_noti_candidates_to_popwindow", value).commit();
    }

    public void setSelectedLanguageKeyboardFileName(String keyboardFileName) {
        preferences.edit().putString("key_selected_language_keyboard_file_name", keyboardFileName).commit();
    }


    /**
     * Reads through ThemeSettings under the "theme_phone" name, with "-1" as the unset value; it
     * reads neither the key nor the file that setSelectedLanguageKeyboardFileName writes.
     */
    public String getCurrentLanguageKeyboardFileName() {
        return ThemeSettings.getString2(context, "key_current_language_keyboard_file_name", "theme_phone", "-1");
    }

    public int getCurrentLanguageKeyboardType() {
        // -1 stands for no stored type.
        return ThemeSettings.getInt(context, "key_currtent_language_keyboard_type", -1);
    }

    public void setAbtestInfoTime(long time) {
        preferences.edit().putLong("last_time_request_abtest_info_time", time).commit();
    }

    public long getAbtestInfoTime() {
        return preferences.getLong("last_time_request_abtest_info_time", 0);
    }


    /**
     * The *OrDefault getters return def for a null key instead of passing null on to
     * SharedPreferences.
     */
    public boolean getBooleanOrDefault(String key, boolean def) {
        if (key == null) return def;
        return preferences.getBoolean(key, def);
    }

    public float getFloatOrDefault(String key, float def) {
        if (key == null) return def;
        return preferences.getFloat(key, def);
    }

    public int getIntOrDefault(String key, int def) {
        if (key == null) return def;
        return preferences.getInt(key, def);
    }

    /**
     * The int default widens to long, so a def of 5 returns 5L when the key is absent.
     */
    public long getLongOrDefault(String key, int def) {
        if (key == null) return def;
        return preferences.getLong(key, def);
    }

    public String getStringOrDefault(String key, String def) {
        if (key == null) return def;
        return preferences.getString(key, def);
    }


    /**
     * The *Safe setters skip a null key without any effect; setStringSafe also skips a null value,
     * so it can never clear a string entry.
     */
    public void setBooleanSafe(String key, boolean value) {
        if (key == null) return;
        preferences.edit().putBoolean(key, value).commit();
    }


    public void setLongSafe(String key, long value) {
        if (key == null) return;
        preferences.edit().putLong(key, value).commit();
    }

    public void setIntSafe(String key, int value) {
        if (key == null) return;
        preferences.edit().putInt(key, value).commit();
    }

    public void setFloatSafe(String key, float value) {
        if (key == null) return;
        preferences.edit().putFloat(key, value).commit();
    }

    public void setStringSafe(String key, String value) {
        if (key == null || value == null) return;
        preferences.edit().putString(key, value).commit();
    }

    public void setShowCustomizeLeftColumnSymbolTip(boolean value) {
        preferences.edit().putBoolean("key_show_customize_left_column_symbol_tip", value).commit();
    }

    public boolean getShowCustomizeLeftColumnSymbolTip() {
        // Defaults to true, so the tip counts as shown until false is stored.
        return preferences.getBoolean("key_show_customize_left_column_symbol_tip", true);
    }

    public void setBooleanUnchecked(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean isAppsflyerIsFb() {
        return preferences.getBoolean("key_appsflyer_is_fb", false);
    }

    public boolean isEmojiPrediction() {
        return preferences.getBoolean("EmojiPrediction", false);
    }

    public String getGaUrl() {
        // Uses the same per-call paid-status switch as the rate-guide time; the empty string means
        // no URL is stored.
        return AppUtil.isPaidUser(CoolKeyboardApplication.getAppContext()) ?
                preferences.getString("key_ga_url", "") :
                ThemeSettings.getString2(CoolKeyboardApplication.getAppContext(), "key_ga_url", "theme_phone", "");
    }

    public String getZipPackageUrl(String lang){
        // One key per language: lang "en" reads "key_zip_package_url_en", and if that key is
        // unset, a built-in download address with the same lang inserted is returned.
        return preferences.getString("key_zip_package_url_" + lang, "http://resource.cdn.keyboard.example/keyboard/lang/CoolDict_"+lang+".zip");
    };

    public void setZipPackageUrl(String lang, String url){
        preferences.edit().putString("key_zip_package_url_" + lang, url).commit();
    };

    public int getZipPackageOnlineVersionCode(String lang){
        // Online and local version codes both default to 1, so with nothing stored the two compare
        // equal.
        return preferences.getInt("key_zip_package_online_versioncode_" + lang, 1);
    }

    public void setZipPackageOnlineVersionCode(final String lang, final int versionCode) {
        preferences.edit().putInt("key_zip_package_online_versioncode_" + lang, versionCode).commit();
    }

    public int getZipPackageLocalVersionCode(final String lang) {
        return preferences.getInt("key_zip_package_local_versioncode_" + lang, 1);
    }

    public void setZipPackageLocalVersionCode(final String lang, final int versionCode) {
        preferences.edit().putInt("key_zip_package_local_versioncode_" + lang, versionCode).commit();
    }

    public int getWecloudGiftboxShowCount() {
        return preferences.getInt("key_wecloud_giftbox_show_count", 0);
    }

    public void setWecloudGiftboxShowCount(int count) {
        preferences.edit().putInt("key_wecloud_giftbox_show_count", count).commit();
    }

    public void setFacekeyboardGifLoadingCount(int count) {
        preferences.edit().putInt("key_facekeyboard_gif_loading_count", count).commit();
    }

    public int getFacekeyboardGifLoadingCount() {
        return preferences.getInt("key_facekeyboard_gif_loading_count", 0);
    }

    /**
     * Returns a fresh editor; the caller must commit or apply it, or its changes are lost.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public void setCancelEmoji() {
        preferences.edit().putBoolean("key_is_cancel_emoji", true).commit();
    }

    /**
     * The sticker-recommend, first-sticker-data and sticker-redpoint flags default to true, and
     * within this class only their hide or clear method writes them, always with false.
     */
    public void hideStickerRecommend() {
        preferences.edit().putBoolean("key_is_show_sticker_recommend", false).commit();
    }

    public boolean isShowStickerRecommend() {
        return preferences.getBoolean("key_is_show_sticker_recommend", true);
    }

    public void clearFirstGetStickerData() {
        preferences.edit().putBoolean("key_is_first_get_sticker_data", false).commit();
    }

    public boolean isFirstGetStickerData() {
        return preferences.getBoolean("key_is_first_get_sticker_data", true);
    }


    public boolean isNeedToShowStickerRedpoint() {
        return preferences.getBoolean("key_is_neet_to_show_sticker_redpoint", true);
    }


    public void clearNeedToShowStickerRedpoint() {
        preferences.edit().putBoolean("key_is_neet_to_show_sticker_redpoint", false).commit();
    }


    public boolean hasRedpointLastTime() {
        return preferences.getBoolean("key_if_has_redpoint_lasttime", false);
    }

    public void setRedpointLastTime(boolean r) {
        preferences.edit().putBoolean("key_if_has_redpoint_lasttime", r).commit();
    }

}
