package com.nordelor.keyboard.common.util;

/**
 * Package names of plugins and the zip files that carry them ("package.zip").
 */
public class PackageUtils {

    public static final String ZIP_SUFFIX = ".zip";

    /** The package name of a plugin zip (its file name less the suffix). */
    public static String getPackageName(String zipName) {
        if (zipName == null) {
            return "";
        }
        String name = zipName.trim();
        return name.endsWith(ZIP_SUFFIX) ? name.substring(0, name.length() - ZIP_SUFFIX.length()) : name;
    }

    /** The zip file name of a plugin package. */
    public static String toZipName(String packageName) {
        if (packageName == null) {
            return null;
        }
        String name = packageName.trim();
        return name.endsWith(ZIP_SUFFIX) ? name : name + ZIP_SUFFIX;
    }

    public static String getZipName(String packageName) {
        return toZipName(packageName);
    }

    /** The bare package name, whether given as a package or as its zip name. */
    public static String normalize(String name) {
        return name == null ? null : getPackageName(name);
    }

    public static String normalizePackageName(String name) {
        return normalize(name);
    }
}
