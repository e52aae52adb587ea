/*
 * Turns the system's package broadcasts into calls on up to three listeners, after dropping any
 * broadcast whose package name lacks the filter prefix. A caller registers the receiver with the
 * IntentFilter from getIntentFilter and sets only the listeners it wants; a listener left null is
 * skipped. An app update arrives as removed and added broadcasts marked replacing, plus a replaced
 * broadcast. Of those three, only the replaced one is passed on, so an update reaches the event
 * listener once, with isModify true.
 */
package com.nordelor.keyboard.storeplugin.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Hears apps installed, replaced, changed and removed on the phone whose package name starts with
 * the filter (a store page's packages; empty: every package) and tells the page's listeners.
 */
public class PackageBroadcastReceiver extends BroadcastReceiver {

    /** A package installed (isModify false) or replaced by a new version (isModify true). */
    public interface PackageEventListener {
        void onPackageChanged(boolean isModify, String packageName);
    }

    /** A package's components enabled or disabled. */
    public interface PackageModifyListener {
        void onPackageChanged(boolean isModify, String packageName);
    }

    /** A package removed (isModify false). */
    public interface PackageRemoveListener {
        void onPackageChanged(boolean isModify, String packageName);
    }

    private final String packageFilter;
    private PackageEventListener eventListener;
    private PackageModifyListener modifyListener;
    private PackageRemoveListener removeListener;

    public PackageBroadcastReceiver(Context context, String packageFilter) {
        this.packageFilter = packageFilter;
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, and an IntentFilter with actions
        // but no data scheme does not match intents that have data, so without this none would
        // arrive.
        filter.addDataScheme("package");
        return filter;
    }

    public void setPackageEventListener(PackageEventListener listener) {
        this.eventListener = listener;
    }

    public void setPackageModifyListener(PackageModifyListener listener) {
        this.modifyListener = listener;
    }

    public void setPackageRemoveListener(PackageRemoveListener listener) {
        this.removeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // The scheme-specific part of package:com.example.app is com.example.app; a broadcast with
        // no data gives null and is dropped below.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        // Example: with filter com.example.theme, com.example.theme.blue passes and com.other.app
        // returns here; the test is a plain prefix, so com.example.themes passes too.
        if (TextUtils.isEmpty(packageName)
                || (!TextUtils.isEmpty(packageFilter) && !packageName.startsWith(packageFilter))) {
            return;
        }
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!replacing && eventListener != null) {
                eventListener.onPackageChanged(false, packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            if (eventListener != null) {
                eventListener.onPackageChanged(true, packageName);
            }
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            // isModify is always true here, and a component change never reaches the event or
            // remove listener.
            if (modifyListener != null) {
                modifyListener.onPackageChanged(true, packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!replacing && removeListener != null) {
                removeListener.onPackageChanged(false, packageName);
            }
        }
    }
}
