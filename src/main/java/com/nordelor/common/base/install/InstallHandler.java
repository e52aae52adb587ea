package com.nordelor.common.base.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the installs (and updates) of other packages that the app hears of, with their time, so
 * the store can tell which of the apps it offered were installed and when.
 */
public class InstallHandler {

    private static final String PREFS = "install_handler";

    public static void onPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putLong(packageName, System.currentTimeMillis()).apply();
    }
}
