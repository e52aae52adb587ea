package com.nordelor.keyboard.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

/**
 * App facts: version, channel, install time, ids, language and device class.
 */
public class AppUtils {

    private static final String PREFS = "app_utils";
    private static final String KEY_GOID = "goid";
    private static final String DEFAULT_CHANNEL = "1";

    private static Context sContext;
    private static long sInitTime;

    /** Notes the start of this process; the install time falls back to it. */
    public static void init() {
        if (sInitTime == 0) {
            sInitTime = System.currentTimeMillis();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The channel of this build: the manifest meta-data "CHANNEL", else the default one. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null && meta.get("CHANNEL") != null) {
                return String.valueOf(meta.get("CHANNEL"));
            }
        } catch (Exception e) {
        }
        return DEFAULT_CHANNEL;
    }

    /** The product id of the app for the ad SDK: the manifest meta-data "PRODUCT_ID", else 0. */
    public static int getProductId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData.getInt("PRODUCT_ID", 0);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static long getFirstInstallTime() {
        if (sContext != null) {
            PackageInfo info = packageInfo(sContext);
            if (info != null && info.firstInstallTime > 0) {
                return info.firstInstallTime;
            }
        }
        init();
        return sInitTime;
    }

    public static long getInstallTime() {
        return getFirstInstallTime();
    }

    /** A device id of this install, made once and kept in the app's preferences. */
    public static synchronized String getGoid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String goid = prefs.getString(KEY_GOID, null);
        if (TextUtils.isEmpty(goid)) {
            goid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_GOID, goid).apply();
        }
        return goid;
    }

    /** The device id that stands for the IMEI (which apps can no longer read): ANDROID_ID. */
    @SuppressLint("HardwareIds")
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale != null ? config.locale : Locale.getDefault();
        return locale.getLanguage();
    }

    /** The keyboard mode is the screen orientation: 1 portrait, 2 landscape. */
    public static int getKeyboardMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }

    /**
     * The soft keyboard shows unless a hardware keyboard is out, in which case the system setting
     * "show input method with a hardware keyboard" decides.
     */
    public static boolean isShowKeyboardOnScreen(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (config.keyboard == Configuration.KEYBOARD_NOKEYS
                || config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            return true;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "show_ime_with_hard_keyboard", 0) != 0;
    }

    /** A high-end device has more than 3 GB of memory and at least four cores. */
    public static boolean isHighEndDevice() {
        if (Runtime.getRuntime().availableProcessors() < 4) {
            return false;
        }
        if (sContext == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 3L * 1024 * 1024 * 1024 && !am.isLowRamDevice();
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Closes the notification shade (through the status bar service, as the system allows). */
    @SuppressLint("WrongConstant")
    public static void collapseStatusBar() {
        if (sContext == null) {
            return;
        }
        try {
            Object service = sContext.getSystemService("statusbar");
            if (service != null) {
                Method collapse = service.getClass().getMethod("collapsePanels");
                collapse.invoke(service);
            }
        } catch (Throwable e) {
            // Not allowed on this system: the shade stays as it is.
        }
    }
}
