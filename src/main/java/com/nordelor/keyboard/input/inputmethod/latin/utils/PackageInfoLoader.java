/*
 * Looks up the first package name with PackageManager on AsyncTask's worker and stores each found
 * result in a static map shared by all loaders. The result, or null, goes to the listener on the
 * main thread. getCachedPackageInfo only reads that map, so it returns null until some loader for
 * that name has finished.
 */
package com.nordelor.keyboard.input.inputmethod.latin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Looks up the package of the field's app off the main thread and keeps what it found.
 */
public class PackageInfoLoader extends AsyncTask<String, Void, PackageInfo> {

    public interface Listener {
        void onPackageInfoLoaded(PackageInfo packageInfo);
    }

    /**
     * Guarded by its own monitor because worker puts and callers' reads run on different threads;
     * entries are never removed.
     */
    private static final HashMap<String, PackageInfo> CACHE = new HashMap<String, PackageInfo>();

    private final Context context;
    private final Listener listener;

    public PackageInfoLoader(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static PackageInfo getCachedPackageInfo(String packageName) {
        synchronized (CACHE) {
            return packageName == null ? null : CACHE.get(packageName);
        }
    }

    @Override
    protected PackageInfo doInBackground(String... packageNames) {
        if (packageNames == null || packageNames.length == 0 || packageNames[0] == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageNames[0], 0);
            synchronized (CACHE) {
                CACHE.put(packageNames[0], info);
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is not cached, so a later lookup tries again.
            return null;
        }
    }

    @Override
    protected void onPostExecute(PackageInfo info) {
        listener.onPackageInfoLoaded(info);
    }
}
