/*
 * Logging facade whose log methods all have empty bodies, so every call compiles but writes
 * nothing. The level checks report logging, warning, info and debug as off and verbose as on. The
 * short-named checks and log methods forward to these, so release-style checks return true and
 * debug-style checks return false.
 */
package com.nordelor.keyboard.ui.frame;

/**
 * 调试日志工具类（空实现）
 * 所有日志方法都已被禁用，不会执行任何操作
 */
public class DebugLog {

    public static boolean isLoggingEnabled() {
        return false;
    }

    public static String getLogTag() {
        // Returns null rather than an empty tag, so a caller that uses it as a tag passes null on.
        return null;
    }

    public static boolean isWarningEnabled() {
        return false;
    }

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
        // Unlike the other level checks this returns true, yet a caller that guards on it still
        // reaches an empty logVerbose.
        return true;
    }

    public static void logVerboseError(String tag, String message, Throwable error) {
    }

    public static void logVerbose(String tag, String message) {
    }

    // The callers reach these checks and log methods under shorter names.
    public static boolean isEnabled() {
        // Goes through isLoggingEnabled, so changing that one value flips this check and,
        // inverted, every release-style check below.
        return isLoggingEnabled();
    }

    public static boolean isDebug() {
        return isDebugEnabled();
    }

    public static boolean isDebugMode() {
        return isDebugEnabled();
    }

    public static boolean isRelease() {
        // With isLoggingEnabled false this returns true, and so do the six checks that forward to
        // it.
        return !isLoggingEnabled();
    }

    public static boolean isReleaseBuild() {
        return isRelease();
    }

    public static boolean isReleaseMode() {
        return isRelease();
    }

    public static boolean isProduction() {
        return isRelease();
    }

    public static boolean isDisabled() {
        return isRelease();
    }

    public static boolean isLogDisabled() {
        return isRelease();
    }

    public static boolean isSilent() {
        return isRelease();
    }

    public static boolean isTestServer() {
        // Follows the debug level, so it returns false while debug logging is off.
        return isDebugEnabled();
    }

    public static boolean isPadMode() {
        return false;
    }

    public static boolean isSmallScreen() {
        return false;
    }

    public static void log(String tag, String message) {
        logDebug(tag, message);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void d(String tag, String message) {
        logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void i(String tag, String message) {
        logInfo(tag, message);
    }

    public static void warn(String tag, String message) {
        logWarning(tag, message);
    }

    public static void w(String tag, String message) {
        logWarning(tag, message);
    }

    public static void logWarn(String tag, String message) {
        logWarning(tag, message);
    }

    public static void error(String tag, String message) {
        // No throwable is passed; the message goes to the debug-level error method, whose body is
        // empty.
        logDebugError(tag, message, null);
    }

    public static void logError(String tag, String message) {
        logDebugError(tag, message, null);
    }

}
