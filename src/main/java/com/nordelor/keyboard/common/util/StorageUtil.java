package com.nordelor.keyboard.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files on the external storage.
 */
public class StorageUtil {

    /** The external storage root, with a trailing separator. */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /** The app's folder on the external storage, without a trailing separator. */
    public static final String ROOT_PATH = SDCARD_PATH + "LuckyKeyboard";
    public static final String APP_DIR = ROOT_PATH;
    /** The app's folder with a trailing separator. */
    public static final String APP_DIR_PATH = ROOT_PATH + File.separator;
    /** The external storage root with a trailing separator, under which the camera folder lies. */
    public static final String appDirPathWithSeparator = SDCARD_PATH;
    /** The app's own external files folder (the app folder when no context is known yet). */
    public static final String externalFilesDir = externalFilesDir();

    private static String externalFilesDir() {
        Context context = AppUtils.getContext();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() : ROOT_PATH;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
