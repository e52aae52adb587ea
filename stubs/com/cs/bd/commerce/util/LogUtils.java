// Stands in for com.cs.bd.commerce.util.LogUtils of the maker's commerce library, which no registry serves.
package com.cs.bd.commerce.util;

import android.util.Log;

/** Logging behind a show-log switch. */
public final class LogUtils {

    private static boolean sShowLog;

    private LogUtils() {
    }

    public static void setShowLog(boolean show) {
        sShowLog = show;
    }

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void v(String tag, String msg) {
        if (sShowLog) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sShowLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sShowLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sShowLog) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (sShowLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sShowLog) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
