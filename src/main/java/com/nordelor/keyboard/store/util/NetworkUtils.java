/*
 * Static helpers that read connectivity, SIM country and package state, and launch uninstall or
 * view screens. getNetworkType and isWifi both go through getActiveNetworkInfo, so they agree on
 * the active network. The launch methods add FLAG_ACTIVITY_NEW_TASK and return false instead of
 * throwing when nothing can start the intent.
 */
package com.nordelor.keyboard.store.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI" or "MOBILE" (the type name of the active network), "" when there is none.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected network that is not Wi-Fi, such as ethernet, reports "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * The country of the SIM (upper case), else of the device locale.
     */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        // An empty SIM country falls back to the locale, e.g. no SIM on an en_GB device gives
        // "GB".
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing from following the device's locale rules, so "tr" becomes
        // "TR" on every device.
        return country.toUpperCase(Locale.US);
    }

    public static boolean isWifi(Context context) {
        return "WIFI".equals(getNetworkType(context));
    }

    /** The user restricts this app's data in the background (data saver). */
    public static boolean isRestricted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getRestrictBackgroundStatus exists only from API 24, so older devices always get false.
        return cm != null && Build.VERSION.SDK_INT >= 24
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Asks the system to uninstall packageName (its uninstall dialog); returnResult: the dialog
     * reports back its result. False when it can't be asked.
     */
    public static boolean uninstall(Context context, String packageName, boolean returnResult) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, returnResult);
        // The flag is needed because the context may be an application or service context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Opens a Play link (market:// or play.google.com) in the Play Store app; false when it can't. */
    public static boolean openInMarket(Context context, String url) {
        return open(context, url, "com.android.vending");
    }

    public static boolean openInBrowser(Context context, String url) {
        return open(context, url, null);
    }

    private static boolean open(Context context, String url, String packageName) {
        if (context == null || url == null || url.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With a package set, only that app may open the link; if it is not installed, start fails
        // and false is returned without falling back to a browser.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
