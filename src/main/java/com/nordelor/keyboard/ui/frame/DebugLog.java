package com.nordelor.keyboard.ui.frame;

/**
 * 调试日志工具类（空实现）
 * 所有日志方法都已被禁用，不会执行任何操作
 */
public class DebugLog {

    public static boolean isLoggingEnabled() {
        return false;
    }

    /**
     * Returns null, so a caller building a tag from this must accept a null tag.
     */
    public static String getLogTag() {
        return null;
    }

    public static boolean isWarningEnabled() {
        return false;
    }

    /**
     * Every log method has an empty body. Messages and Throwables are dropped whatever the
     * matching check returns.
     */
    public static void logWarning(String tag, String message) {
    }

    public static boolean isInfoEnabled() {
        return false;
    }

    public static void logInfo(String tag, String message) {
    }

    public static boolean isDebugEnabled() {
        return false;
    }

    public static void logDebugError(String tag, String message, Throwable error) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static boolean isVerboseEnabled() {
        return true;
    }

    public static void logVerboseError(String tag, String message, Throwable error) {
    }

    public static void logVerbose(String tag, String message) {
    }

}
