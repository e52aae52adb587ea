package com.nordelor.keyboard.ui.frame;

/**
 * The money tab's log calls, handed on to {@link DebugLog}.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void debug(String tag, String message) {
        DebugLog.debug(tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        DebugLog.logDebugError(tag, message, error);
    }
}
