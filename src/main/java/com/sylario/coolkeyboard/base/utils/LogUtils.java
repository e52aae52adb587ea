/*
 * Writes debug-level messages to Logcat unless they are switched off with the static flag. The
 * flag starts enabled and is shared by the whole process.
 */
package com.sylario.coolkeyboard.base.utils;

import android.util.Log;

/**
 * Debug log switch and plain logging.
 */
public class LogUtils {

    private static boolean sDisabled = false;

    public static boolean isDisabled() {
        return sDisabled;
    }

    public static void setDisabled(boolean disabled) {
        sDisabled = disabled;
    }

    public static void log(String tag, String msg) {
        if (!sDisabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
