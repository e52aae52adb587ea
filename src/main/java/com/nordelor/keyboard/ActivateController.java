package com.nordelor.keyboard;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Activation of the app: the user has activated it once the keyboard is enabled and chosen
 * (activate, called by the setup screen) or once the app's live wallpaper is set. Until then the
 * features that need the keyboard (applying themes and backgrounds, sharing, ...) are blocked.
 * The user type tells a user who had the app before activation came ("last") from a new one.
 */
public class ActivateController {

    public static final String ACTION_ACTIVATED = "com.nordelor.keyboard.action.KEYBOARD_ACTIVATED";
    public static final String USER_TYPE_NEW = "new";
    public static final String USER_TYPE_LAST = "last";

    private static final String PREFS = "activate_controller";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_USER_TYPE = "user_type";

    private static SharedPreferences prefs() {
        return CoolKeyboardApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Notes the user type on the first start with this controller: a user whose app was updated
     * from an older version (installed before this start) is "last", anyone else "new".
     */
    public static void init() {
        SharedPreferences prefs = prefs();
        if (prefs.contains(KEY_USER_TYPE)) {
            return;
        }
        String type = USER_TYPE_NEW;
        try {
            Context context = CoolKeyboardApplication.getAppContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.lastUpdateTime > info.firstInstallTime) {
                type = USER_TYPE_LAST;
            }
        } catch (Exception e) {
        }
        prefs.edit().putString(KEY_USER_TYPE, type).apply();
    }

    public static String getUserType() {
        return prefs().getString(KEY_USER_TYPE, USER_TYPE_NEW);
    }

    /** Called when the keyboard has been enabled and chosen: notes it and tells the receivers. */
    public static void activate(Context context) {
        if (prefs().getBoolean(KEY_ACTIVATED, false)) {
            return;
        }
        prefs().edit().putBoolean(KEY_ACTIVATED, true).apply();
        Intent intent = new Intent(ACTION_ACTIVATED);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** True when the wallpaper is the app's own live wallpaper. */
    public static boolean isLiveWallpaperSet() {
        Context context = CoolKeyboardApplication.getAppContext();
        try {
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            return info != null && context.getPackageName().equals(info.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isActivated() {
        return prefs().getBoolean(KEY_ACTIVATED, false) || isLiveWallpaperSet();
    }

    public static boolean needActivate() {
        return !isActivated();
    }

    public static boolean isBlocked() {
        return !isActivated();
    }

    public static boolean shouldBlockClick() {
        return !isActivated();
    }

    public static boolean shouldIntercept() {
        return !isActivated();
    }

    /** Hears of the activation, once registered. */
    public abstract static class KeyboardActivateReceiver extends BroadcastReceiver {

        private boolean registered;

        protected abstract void onActivate(Context context, Intent intent);

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_ACTIVATED.equals(intent.getAction())) {
                onActivate(context, intent);
            }
        }

        public void register(Context context) {
            if (!registered) {
                context.registerReceiver(this, new IntentFilter(ACTION_ACTIVATED), Context.RECEIVER_NOT_EXPORTED);
                registered = true;
            }
        }

        public void unregister(Context context) {
            if (registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }
    }
}
