package com.nordelor.keyboard.frame.zip.validation;

import android.text.TextUtils;

import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.frame.zip.ZipPackageManager;

/**
 * Tells whether a package name, or a key made of a package name and a suffix, belongs to a
 * downloaded plugin package of the given kind: 1 sticker.
 */
public class PluginZipValidator {
    public static boolean isPluginPackage(int type, String name) {
        if (type != 1 || TextUtils.isEmpty(name)) {
            return false;
        }
        ZipPackageManager stickers = ZipManager.getInstance().getPackageManager(ZipManager.TYPE_STICKER);
        for (String packageName : stickers.getPackageNames()) {
            if (packageName != null && name.startsWith(packageName)) {
                return true;
            }
        }
        return false;
    }
}
