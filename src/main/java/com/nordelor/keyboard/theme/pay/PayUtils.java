/*
 * Stores and reads per-key unlock flags and manages paid theme files. isUnlocked and setUnlocked
 * choose the store by AppUtil.isPaidUser. Those users go to default shared preferences; everyone
 * else goes to ThemeSettings under "theme_phone", so a flag written under one state is not seen
 * under the other. unlockTheme sets the flag and starts a background file copy. removeTheme clears
 * the default-preference flag and deletes the file from the paid directory.
 */
package com.nordelor.keyboard.theme.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtil;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.theme.ThemeSettings;

import java.io.File;

public class PayUtils {

    public static boolean isUnlocked(Context context, String packageName) {
        // A null context reads as locked rather than failing.
        if (context == null) {
            return false;
        }
        // The application context is used so the preference stores are the app-wide ones, whatever
        // context the caller passes.
        context = context.getApplicationContext();
        if (AppUtil.isPaidUser(context)) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean(packageName, false);
        } else {
            return ThemeSettings.getBoolean(context, packageName, false, "theme_phone");
        }
    }

    public static void setUnlocked(Context context, String packageName) {
        if (context == null) {
            return;
        }
        context = context.getApplicationContext();
        if (AppUtil.isPaidUser(context)) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously, so the flag is readable as soon as this returns.
            prefs.edit().putBoolean(packageName, true).commit();
        } else {
            ThemeSettings.putBoolean(context, packageName, true, "theme_phone");
        }
    }

    public static void copyFileAsync(final String path, final String fileName) {
        // Each call starts a new thread and returns at once without any completion signal, so
        // callers must not assume the file exists yet.
        final Thread copyThread = new Thread(new Runnable() {
            public void run() {
                FileUtil.saveEncrypted(path, fileName);
            }
        });
        copyThread.start();
    }

    public static void removeTheme(final String packageName) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(
                        CoolKeyboardApplication.getAppContext());
        // Only the default-preference store is cleared here; a flag held in ThemeSettings under
        // "theme_phone" stays set.
        prefs.edit().putBoolean(packageName, false).commit();
        String tempFixPath = FileUtil.getPaidDir() + "/" + packageName;
        // Without mounted external storage the file is left in place, while the flag above is
        // still cleared.
        if (FileUtil.isExternalStorageMounted()) {
            File file = new File(tempFixPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    public static void unlockTheme(Context context, String packageName, String themeStlPath) {
        if (context == null) {
            return;
        }
        // The flag is set before the copy starts, so isUnlocked reports true even while the file
        // is still being written.
        setUnlocked(context, packageName);
        copyFileAsync(packageName, themeStlPath);
    }

    public static boolean isPayRequired(Context context) {
        // Payment counts as required when the Play Store is missing or the network is restricted;
        // either one alone is enough.
        return !AppUtil.isPlayStoreInstalled(context) || NetworkUtils.isRestricted(context);
    }

}
