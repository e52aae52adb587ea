package com.nordelor.keyboard.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.nordelor.keyboard.frame.zip.PackageParseException;
import com.sylario.coolkeyboard.base.app.BaseApplication;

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
        PackageInfo info = BaseApplication.getAppContext().getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * The Resources of a downloaded package file, read in place without installing it.
     */
    public static Resources getResources(Context context, String path) throws PackageParseException {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = path == null ? null : pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            throw new PackageParseException("not a package file: " + path);
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        try {
            return pm.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            throw new PackageParseException("cannot read " + path, e);
        }
    }

    public static AssetManager getAssetManager(Context context, String path) throws PackageParseException {
        return getResources(context, path).getAssets();
    }
}
