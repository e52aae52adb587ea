// Stand-in for the maker's commerce library (com.cs.bd.commerce, not served by any registry): a log with an on/off switch.
package com.cs.bd.commerce.util;

import android.util.Log;

public final class LogUtils {
    private static volatile boolean showLog;

    private LogUtils() {
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void v(String tag, String msg) {
        if (showLog) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (showLog) {
            Log.d(tag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (showLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (showLog) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (showLog) {
            Log.e(tag, msg, t);
        }
    }
}
