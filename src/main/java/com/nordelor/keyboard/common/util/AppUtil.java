package com.nordelor.keyboard.common.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

/**
 * Process, package and intent helpers of the app.
 */
public class AppUtil {

    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /** The VIP product: any VIP purchase makes every product paid (provider.PayInfoManager). */
    private static final String VIP_PRODUCT_ID = "com.latininput.keyboard.vip";

    /**
     * A paid user is one whose purchase record (provider.PayInfoManager) holds a VIP product. No
     * setting or key makes a user paid; when the record can't be read the user is unpaid.
     */
    public static boolean isPaidUser(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Looked up by name: the purchase record is part of the store, built with it.
            Class<?> cls = Class.forName("com.nordelor.keyboard.provider.PayInfoManager");
            Object manager = cls.getMethod("getInstance", Context.class).invoke(null, context);
            Method isPaid = cls.getMethod("isPaid", String.class);
            return Boolean.TRUE.equals(isPaid.invoke(manager, VIP_PRODUCT_ID));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            if (line != null) {
                line = line.trim();
                int end = line.indexOf('\0');
                return end >= 0 ? line.substring(0, end) : line;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** The main process is named after the package (a failed lookup counts as main). */
    public static boolean isMainProcess(Context context, String processName) {
        return processName == null || TextUtils.equals(context.getPackageName(), processName);
    }

    /**
     * The secondary process is the one that the manifest gives to the lucky-dog (coin rewards)
     * service.
     */
    public static boolean isSecondaryProcess(Context context, String processName) {
        if (processName == null || isMainProcess(context, processName)) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    if (service.name != null && service.name.contains(".luckydog.")
                            && processName.equals(service.processName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayInstalled(Context context) {
        return isPackageInstalled(context, GOOGLE_PLAY_PACKAGE);
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isGooglePlayInstalled(context);
    }

    public static Context createPackageContext(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
    }

    private static boolean startView(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /** Opens a market link ("market://..." or a Play Store page) in Google Play. */
    public static boolean openInGooglePlay(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return startView(context, Uri.parse(url), GOOGLE_PLAY_PACKAGE);
    }

    public static boolean openInBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return startView(context, Uri.parse(url), null);
    }

    /** Opens a web link in the browser and a market link in Google Play when it is installed. */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if ((url.startsWith("market://") || url.contains("play.google.com")) && isGooglePlayInstalled(context)) {
            return openInGooglePlay(context, url);
        }
        return openInBrowser(context, url);
    }

    /** Opens a target: an installed package is launched, anything else is opened as a link. */
    public static boolean open(Context context, String target) {
        if (context == null || TextUtils.isEmpty(target)) {
            return false;
        }
        if (!target.contains(":") && isPackageInstalled(context, target)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(target);
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(launch);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        }
        return openUrl(context, target);
    }

    /** Shares a text through the system chooser; newTask when the context is not an activity. */
    public static boolean shareText(Context context, String text, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        if (newTask) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
