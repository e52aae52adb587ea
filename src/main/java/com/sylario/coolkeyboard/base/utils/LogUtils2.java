/*
 * Thin wrappers over android.util.Log at debug, info and error level, with no on/off switch. Each
 * passes the message through String.valueOf, so a null message is logged as the text "null".
 */
package com.sylario.coolkeyboard.base.utils;

import android.util.Log;

/**
 * Logging by level, with the throwable in either place.
 */
public class LogUtils2 {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Same output as the other three-argument error, with the throwable given first.
     */
    public static void error(String tag, Throwable tr, String msg) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void logWithArgs(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }
}
