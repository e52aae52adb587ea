/*
 * Stores app-wide settings either in the private "sharedpreferences_file_name" file or, for users
 * that AppUtil.isPaidUser reports as not paid, through ThemeSettings under that name or its
 * sharedPrefsUri. getInstance builds a single shared instance from the application context. The
 * generic accessors come in three styles: plain ones that branch on useLocalPrefs, which is fixed
 * when the instance is made; *Safe int/long ones that re-check paid status on every call; and *Raw
 * readers plus the boolean and string *Safe setters, which always use the local file. A stored
 * value is found again only by a reader that picks the same backend as the writer did. Many
 * fixed-key flags default to true until false is stored.
 */
package com.nordelor.keyboard.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.theme.ThemeSettings;

public class GeneralPreferences {

    /**
     * Created on the first getInstance call.
     */
    private static GeneralPreferences instance = null;
    private Context context;
    private SharedPreferences preferences;

    /**
     * Captured once in the constructor, so the plain get/set methods keep the branch chosen then
     * even if paid status changes later; the *Safe int/long methods and the named paid-aware
     * methods call AppUtil.isPaidUser every time instead.
     */
    boolean useLocalPrefs;

    private GeneralPreferences() {
        context = CoolKeyboardApplication.getAppContext();
        // This literal is both the local file name and the name passed to ThemeSettings for
        // non-paid storage, so the same key names are used in both stores.
        preferences = context.getSharedPreferences("sharedpreferences_file_name", Context.MODE_PRIVATE);

        useLocalPrefs = AppUtil.isPaidUser(context);

    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public synchronized static GeneralPreferences getInstance() {
        if (instance == null) {
            instance = new GeneralPreferences();
        }

        return instance;
    }

    /**
     * Exposes the local file directly; reads and writes through it bypass the paid-status switch
     * and never reach the ThemeSettings store.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    //get Google Advertising Id
    public String getGoogleAdvertisingId() {
        // The backend is chosen per call, and the getter and setter must keep exactly the same key
        // literal, or the stored id is no longer found.
        return AppUtil.isPaidUser(context) ?
                preferences.getString("key_google_advertising _id", null) :
                ThemeSettings.getString2(context, "key_google_advertising _id", "sharedpreferences_file_name", null);
    }

    //set Google Advertising Id
    public void setGoogleAdvertisingId(String advertisingId) {
        if (AppUtil.isPaidUser(context)) {
            preferences.edit().putString("key_google_advertising _id", advertisingId).commit();
        } else {
            ThemeSettings.putString(context, "key_google_advertising _id", "sharedpreferences_file_name", advertisingId);
        }
    }

    public void setAbtestData(String abtestData) {
        // A null value is dropped without touching the stored data, so the last non-null value
        // stays.
        if (abtestData == null) {
            return ;
        }

        preferences.edit().putString("key_abtest_data", abtestData).commit();
    }

    public String getAbtestData() {
        return preferences.getString("key_abtest_data", null);
    }

    public void setNewUserForPad(boolean isNewUserForPad) {
        preferences.edit().putBoolean("key_is_new_user_for_pad", isNewUserForPad).commit();
    }

    /**
     * Reads from one of two backends by paid status, the same one setFirstTimeUseVersion writes to.
     */
    public long getFirstTimeUseVersion() {
         return AppUtil.isPaidUser(CoolKeyboardApplication.getAppContext()) ?
                preferences.getLong("key_first_time_use_the_version", 0) :
                 ThemeSettings.getLongFromUri(CoolKeyboardApplication.getAppContext(), ThemeSettings.sharedPrefsUri, "key_first_time_use_the_version", 0);

    }

    public void setFirstTimeUseVersion(long value) {
        // setLongSafe re-checks paid status, which keeps this write on the same backend that
        // getFirstTimeUseVersion reads.
        setLongSafe("key_first_time_use_the_version", value);
    }

    /**
     * One key per version code; for example, versionCode 42 gives
     * "key_first_time_from_version_code_42". The getter and this setter both pick the backend by
     * paid status.
     */
    public void setFirstTimeFromVersionCode(int versionCode, long value) {
        String key = "key_first_time_from_version_code_" + versionCode;
        setLongSafe(key, value);
    }

    public long getFirstTimeFromVersionCode(int versionCode) {
        String key = "key_first_time_from_version_code_" + versionCode;
        // 0 means no first time is recorded for that version code.
        return AppUtil.isPaidUser(CoolKeyboardApplication.getAppContext()) ?
                preferences.getLong(key, 0) :
                ThemeSettings.getLongFromUri(CoolKeyboardApplication.getAppContext(), ThemeSettings.sharedPrefsUri, key, 0);
    }

    public boolean isNewUserForPad() {
        return preferences.getBoolean("key_is_new_user_for_pad", false);
    }

    public void setVersionCode(int versionCode) {
        preferences.edit().putInt("key_version_code", versionCode).commit();
    }

    public int getVersionCode() {
        // 0 means no version code is stored yet; the last version code uses the same convention.
        return preferences.getInt("key_version_code", 0);
    }


    public boolean isNewInstall() {
        // Reads only the local file, matching setNewInstall, whose setBooleanSafe also writes only
        // locally; an absent key counts as a new install.
        return getBooleanRaw("key_is_new_install", true);
    }

    public void setNewInstall(boolean isNewInstall) {
        setBooleanSafe("key_is_new_install", isNewInstall);
    }

    public void setLastVersionCode(int versionCode) {
        preferences.edit().putInt("key_last_version_code", versionCode).commit();
    }

    public int getLastVersionCode() {
        return preferences.getInt("key_last_version_code", 0);
    }

    public void setLastVersionCodeNew(int value) {
        preferences.edit().putInt("key_last_version_code_new", value).commit();
    }

    public boolean isFirstTimeAfterInstall() {
        // Reads true until false is stored.
        return preferences.getBoolean("key_is_first_time_after_install", true);
    }

    public void setFirstTimeAfterInstall(boolean isFirstTime) {
        preferences.edit().putBoolean("key_is_first_time_after_install", isFirstTime).commit();
    }



    /**
     * The cam setting (interstitial, banner, flow) and cam aging (fullscreen, banner) flags each
     * have separate show and click keys, and all of them default to true.
     */
    public boolean isFirstCamSettingInterstitialShow() {
        return preferences.getBoolean("key_is_first_cam_setting_interstitial_show", true);
    }

    public void setFirstCamSettingInterstitialShow(boolean isFirstTime) {
        preferences.edit().putBoolean("key_is_first_cam_setting_interstitial_show", isFirstTime).commit();
    }

    public boolean isFirstCamSettingBannerShow() {
        return preferences.getBoolean("key_is_first_cam_setting_banner_show", true);
    }

    public void setFirstCamSettingBannerShow(boolean isFirstTime) {
        preferences.edit().putBoolean("key_is_first_cam_setting_banner_show", isFirstTime).commit();
    }

    public boolean isFirstCamSettingFlowShow() {
        return preferences.getBoolean("key_is_first_cam_setting_flow_show", true);
    }

    public void setFirstCamSettingFlowShow(boolean isFirstTime) {
        preferences.edit().putBoolean("key_is_first_cam_setting_flow_show", isFirstTime).commit();
    }



    public boolean isFirstCamAgingFullscreenShow() {
        return preferences.getBoolean("key_is_first_cam_aging_fullscreen_show", true);
    }

    public void setFirstCamAgingFullscreenShow(boolean isFirstTime) {
        preferences.edit().putBoolean("key_is_first_cam_aging_fullscreen_show", isFirstTime).commit();
    }

    public boolean isFirstCamAgingBannerShow() {
        return preferences.getBoolean("key_is_first_cam_aging_banner_show", true);
    }

    public void setFirstCamAgingBannerShow(boolean isFirstTime) {
        preferences.edit().putBoolean("key_is_first_cam_aging_banner_show", isFirstTime).commit();
    }



    public boolean isFirstCamSettingInterstitialClick() {
        return preferences.getBoolean("key_is_first_cam_setting_interstitial_click", true);
    }

    public void setFirstCamSettingInterstitialClick(boolean isFirst) {
        preferences.edit().putBoolean("key_is_first_cam_setting_interstitial_click", isFirst).commit();
    }

    public boolean isFirstCamSettingBannerClick() {
        return preferences.getBoolean("key_is_first_cam_setting_banner_click", true);
    }

    public void setFirstCamSettingBannerClick(boolean isFirst) {
        preferences.edit().putBoolean("key_is_first_cam_setting_banner_click", isFirst).commit();
    }

    public boolean isFirstCamSettingFlowClick() {
        return preferences.getBoolean("key_is_first_cam_setting_flow_click", true);
    }

    public void setFirstCamSettingFlowClick(boolean isFirst) {
        preferences.edit().putBoolean("key_is_first_cam_setting_flow_click", isFirst).commit();
    }


    public boolean isFirstCamAgingFullscreenClick() {
        return preferences.getBoolean("key_is_first_cam_aging_fullscreen_click", true);
    }

    public void setFirstCamAgingFullscreenClick(boolean isFirst) {
        preferences.edit().putBoolean("key_is_first_cam_aging_fullscreen_click", isFirst).commit();
    }

    public boolean isFirstCamAgingBannerClick() {
        return preferences.getBoolean("key_is_first_cam_aging_banner_click", true);
    }

    public void setFirstCamAgingBannerClick(boolean isFirst) {
        preferences.edit().putBoolean("key_is_first_cam_aging_banner_click", isFirst).commit();
    }

    public void setPortraitAvatarName(String avatarName) {
        // Uses the same per-call paid-status switch as getPortraitAvatarName, so both sides agree
        // on the backend as long as the status does not change in between.
        if (AppUtil.isPaidUser(context)) {
            preferences.edit().putString("key_portrait_avatar_name", avatarName).commit();
        } else {
            ThemeSettings.putString(context, "key_portrait_avatar_name", "sharedpreferences_file_name", avatarName);
        }
    }

    public String getPortraitAvatarName() {
        // Returns null when no name is stored in the chosen backend.
        return AppUtil.isPaidUser(context) ?
        preferences.getString("key_portrait_avatar_name", null):
                ThemeSettings.getString2(context, "key_portrait_avatar_name", "sharedpreferences_file_name", null);
    }


    public void setString(String key, String value) {
        // Null or empty keys are ignored here, but the plain getters guard only against null, so
        // an empty key still reaches the backend on a read.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Uses the branch cached in useLocalPrefs, not a fresh paid-status check.
        if (useLocalPrefs) {
            preferences.edit().putString(key, value).commit();
        } else {
            // Non-paid strings and booleans are addressed by file name, while the long, int and
            // float variants go through ThemeSettings.sharedPrefsUri.
            ThemeSettings.putString(context, key, "sharedpreferences_file_name", value);
        }
    }

    public String getString(String key, String defaultValue) {
        if (key == null) return defaultValue;

        if (useLocalPrefs) {
            return preferences.getString(key, defaultValue);
        } else {
            return ThemeSettings.getString2(context, key, "sharedpreferences_file_name", defaultValue);
        }

    }

    public void setBoolean(String key, Boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (useLocalPrefs) {
            preferences.edit().putBoolean(key, value).commit();
        } else {
            ThemeSettings.putBoolean(context, key, value, "sharedpreferences_file_name");
        }


    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (key == null) return defaultValue;

        if (useLocalPrefs) {
            return preferences.getBoolean(key, defaultValue);
        } else {
            return ThemeSettings.getBoolean(context, key, defaultValue, "sharedpreferences_file_name");
        }

    }


    /**
     * Returns Long, so for a null key the caller's own default object comes back unchanged.
     */
    public Long getLong(String key, Long defaultValue) {
        if (key == null) return defaultValue;

        if (useLocalPrefs) {
            return preferences.getLong(key, defaultValue);
        } else {
            return ThemeSettings.getLongFromUri(context, ThemeSettings.sharedPrefsUri, key, defaultValue);
        }
    }

    public void setLong(String key, Long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (useLocalPrefs) {
            preferences.edit().putLong(key, value).commit();
        } else {
            ThemeSettings.putLongToUri(context, ThemeSettings.sharedPrefsUri, key, value);
        }
    }


    public int getInt(String key, int defaultValue) {
        if (key == null) return defaultValue;

        if (useLocalPrefs) {
            return preferences.getInt(key, defaultValue);
        } else {
            return ThemeSettings.getIntFromUri(context, ThemeSettings.sharedPrefsUri, key, defaultValue);
        }
    }

    public void setInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (useLocalPrefs) {
            preferences.edit().putInt(key, value).commit();
        } else {
            ThemeSettings.putIntToUri(context, ThemeSettings.sharedPrefsUri, key, value);
        }

    }

    public float getFloat(String key, float defaultValue) {
        if (key == null) return defaultValue;

        if (useLocalPrefs) {
            return preferences.getFloat(key, defaultValue);
        } else {
            return ThemeSettings.getFloatFromUri(context, ThemeSettings.sharedPrefsUri, key, defaultValue);
        }
    }

    public void setFloat(String key, float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (useLocalPrefs) {
            preferences.edit().putFloat(key, value).commit();
        } else {
            ThemeSettings.putFloatToUri(context, ThemeSettings.sharedPrefsUri, key, value);
        }

    }


    /**
     * Always reads the local file whatever the paid status, so for non-paid users it sees values
     * written by setBooleanSafe but not those written by setBoolean.
     */
    public boolean getBooleanRaw(String key, boolean defaultValue) {
        if (key == null) return defaultValue;

        return  preferences.getBoolean(key, defaultValue);
    }


    /**
     * Unlike getInt, this checks AppUtil.isPaidUser on every call; under an unchanged status both
     * read the same backend.
     */
    public int getIntSafe(String key, int defaultValue) {
        if (key == null) return defaultValue;

        if (AppUtil.isPaidUser(context)) {
            return preferences.getInt(key, defaultValue);
        } else {
            return ThemeSettings.getIntFromUri(context, ThemeSettings.sharedPrefsUri, key, defaultValue);
        }
    }

    public long getLongSafe(String key, long defaultValue) {
        if (key == null) return defaultValue;

        if (AppUtil.isPaidUser(context)) {
            return preferences.getLong(key, defaultValue);
        } else {
            return ThemeSettings.getLongFromUri(context, ThemeSettings.sharedPrefsUri, key, defaultValue);
        }

    }

    /**
     * Reads only the local file, pairing with setStringSafe.
     */
    public String getStringRaw(String key, String defaultValue) {
        if (key == null) return defaultValue;

        return  preferences.getString(key, defaultValue);
    }



    /**
     * Writes only the local file with no paid-status branch, so getBooleanRaw and isNewInstall
     * find the value, but getBoolean does not for non-paid users.
     */
    public void setBooleanSafe(String key, boolean value) {
        if (key == null) return;

        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Re-checks paid status on each call, pairing with getIntSafe.
     */
    public void setIntSafe(String key, int value) {
        if (key == null) return;

        if (AppUtil.isPaidUser(context)) {
            preferences.edit().putInt(key, value).commit();
        } else {
            ThemeSettings.putIntToUri(context, ThemeSettings.sharedPrefsUri, key, value);
        }
    }

    /**
     * Backs setFirstTimeUseVersion and setFirstTimeFromVersionCode and pairs with getLongSafe and
     * with their getters, all of which branch per call in the same way.
     */
    public void setLongSafe(String key, long value) {
        if (key == null) return;

        if (AppUtil.isPaidUser(context)) {
            preferences.edit().putLong(key, value).commit();
        } else {
            ThemeSettings.putLongToUri(context, ThemeSettings.sharedPrefsUri, key, value);
        }
    }

    public void setStringSafe(String key, String value) {
        // A null key or null value is ignored; it writes only the local file, so getString reads
        // it back only while useLocalPrefs is set.
        if (key == null || value == null) return;

        preferences.edit().putString(key, value).commit();
    }

}
