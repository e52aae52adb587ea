package com.nordelor.keyboard.loader;

import android.content.pm.PackageInfo;

import com.nordelor.keyboard.CoolKeyboardApplication;

import java.io.File;

public class HashUtils {

    /**
     * The package name that a downloaded package file (theme, sticker, emoji zip: an APK-form archive)
     * declares, or null when the file is missing or no such archive.
     */
    public static String getPackageName(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        PackageInfo info = CoolKeyboardApplication.getAppContext().getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }
}
