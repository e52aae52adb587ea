package com.nordelor.keyboard.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.theme.ThemeNotificationController;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears of installed, removed and replaced packages (plugin APKs, and the "action_hi_zip_download"
 * / "action_hi_zip_delete" broadcasts of downloaded package files) and passes each on to the
 * registered listeners, on the thread the broadcast arrives on.
 */
public class KeyboardPackageManager extends BroadcastReceiver {
    public interface PackageChangeListener {
        void onThemeAdded(String packageName);

        void onThemeRemoved(String packageName);

        void onThemeRefreshed(String packageName);
    }

    private static KeyboardPackageManager instance;

    private final List<PackageChangeListener> listeners = new ArrayList<PackageChangeListener>();
    private Context context;
    private boolean enabled;

    public static synchronized KeyboardPackageManager getInstance() {
        if (instance == null) {
            instance = new KeyboardPackageManager();
        }
        return instance;
    }

    /**
     * Plugin packages are served only in the main process, the one that registered with
     * isMainProcess true. There, once per install, a user without any theme gets the
     * recommended-theme notification.
     */
    public void init(Context context, boolean isMainProcess) {
        this.context = context.getApplicationContext();
        this.enabled = isMainProcess;
        if (isMainProcess && !GeneralPreferences.getInstance().getBoolean("theme_check_status", false)) {
            new ThemeNotificationController(this.context).checkInstalledTheme();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addListener(PackageChangeListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(PackageChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Installed packages named "com.coolkeyboard.&lt;type&gt;.*", e.g. type "plugin", or "theme" for the
     * downloaded phone themes.
     */
    public List<PackageInfo> getPackagesByType(String type) {
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        if (context == null) {
            return result;
        }
        String prefix = "com.coolkeyboard." + type + ".";
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName != null && info.packageName.startsWith(prefix)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * True when packageName is installed on the device.
     */
    public boolean isInstalled(String packageName) {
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

    /**
     * True when a theme is installed as an APK or as a downloaded theme package file.
     */
    public boolean hasInstalledTheme() {
        if (!ZipManager.getInstance().getPackageManager(ZipManager.TYPE_THEME).getPackageNames().isEmpty()) {
            return true;
        }
        return !getPackagesByType("theme").isEmpty();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        if (action == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || "action_hi_zip_download".equals(action)) {
            if (!replacing) {
                notifyAdded(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) || "action_hi_zip_delete".equals(action)) {
            if (!replacing) {
                notifyRemoved(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            notifyRefreshed(packageName);
        }
    }

    private List<PackageChangeListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<PackageChangeListener>(listeners);
        }
    }

    private void notifyAdded(String packageName) {
        for (PackageChangeListener listener : copyListeners()) {
            listener.onThemeAdded(packageName);
        }
    }

    private void notifyRemoved(String packageName) {
        for (PackageChangeListener listener : copyListeners()) {
            listener.onThemeRemoved(packageName);
        }
    }

    private void notifyRefreshed(String packageName) {
        for (PackageChangeListener listener : copyListeners()) {
            listener.onThemeRefreshed(packageName);
        }
    }
}
