/*
 * Collects the package names of running processes for the clean animation through a lazily made
 * singleton. getRunningApps asks ActivityManager for the running processes and gathers every
 * package of each process except this app's own. It keeps the first-seen order without repeats and
 * wraps each name in a RunningAppInfo. A missing service or process list gives an empty list.
 */
package com.nordelor.keyboard.ramclear.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the apps that run on the device (other than this one), for the icons of the clean
 * animation.
 */
public class AppInfoManager {

    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AppInfoManager instance;

    private final Context context;

    public static AppInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // holds no activity or service; the context passed on later calls is ignored.
                    instance = new AppInfoManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AppInfoManager(Context context) {
        this.context = context;
    }

    public List<RunningAppInfo> getRunningApps() {
        List<RunningAppInfo> apps = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return apps;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return apps;
        }
        // LinkedHashSet drops a package listed by several processes and keeps the order in which
        // processes report them.
        Set<String> packages = new LinkedHashSet<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (!context.getPackageName().equals(pkg)) {
                    packages.add(pkg);
                }
            }
        }
        for (String pkg : packages) {
            apps.add(new RunningAppInfo(pkg));
        }
        return apps;
    }
}
