package com.nordelor.keyboard.input.inputmethod.latin.utils;

import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * What the app of the field is known to get wrong: apps built for Android before Jelly Bean take a
 * newline as a key event, and some browsers lose the composing text when it is restarted.
 */
public class ComposingTracker {
    private PackageInfo packageInfo;

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public boolean isBeforeJellyBean() {
        return packageInfo != null && packageInfo.applicationInfo != null
                && packageInfo.applicationInfo.targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN;
    }

    public boolean isBrokenByRecorrection() {
        return packageInfo != null && packageInfo.packageName != null
                && packageInfo.packageName.startsWith("com.android.browser");
    }
}
