/*
 * Puts three logging libraries behind one debug switch and writes tagged messages at verbose,
 * info, debug and error level through LogUtils. setDebug turns all three on or off, and every
 * output method first checks isDebug, which reads back LogUtils' flag. Each level method builds
 * one string with formatMessage and, when it is 3072 characters or longer, writes it as
 * consecutive 3072-character slices under the shared LOG_TAG.
 */
package com.cs.bd.luckydog.core.util;

import android.text.TextUtils;

import com.cs.bd.commerce.util.LogUtils;

import core.xmate.util.LogUtil;

import flow.frame.util.FrameLog;
import flow.frame.util.TextBuilder;

/**
 * <pre>
 *     日志工具
 */
public class SdkLogger {

    /**
     * Same text as the tag handed to FrameLog in setDebug, so both log sources share one tag.
     */
    private static final String LOG_TAG = "【LuckyDogSdk】";

    /**
     * 设置日志是否可用
     * @param debug 是否调试模式
     */
    public static void setDebug(boolean debug) {

        // SDK的日志
        LogUtils.setShowLog(debug);
        // SDK的日志
        LogUtil.setDebug(debug);

        // 全局的日志管理
        FrameLog.setTag("【LuckyDogSdk】");
        FrameLog.setDebug(debug);
    }

    /**
     * 当前是否是debug模式
     */
    public static boolean isDebug() {
        // Only LogUtils' flag is consulted; LogUtil and FrameLog are not checked.
        return LogUtils.isShowLog();
    }

    private static String formatMessage(String tag, Object... args) {
        TextBuilder builder = new TextBuilder();
        builder.setSeparatorEnabled(false);
        // An empty or null tag drops the "[tag]: " prefix; the args follow with the builder's
        // separator turned off.
        if (!TextUtils.isEmpty(tag)) {
            builder.append("[").append(tag).append("]: ");
        }
        return builder.append(args).toString();
    }

    /**
     * 打印日志
     */
    public static void verbose(String tag, Object... args) {
        // Returning before formatting means disabled logging builds no strings.
        if (!isDebug()) {
            return;
        }
        final String message = formatMessage(tag, args);
        final int len = message.length();
        // Long messages are split so logcat's per-entry size limit does not cut them off. Example:
        // 7000 characters give 7000/3072 = 2 plus 1 for the remainder 856, so slices 0–3072,
        // 3072–6144 and 6144–7000.
        if (len < 3072) {
            LogUtils.v(LOG_TAG, message);
        } else {
            int slices = len / 3072 + (len % 3072 > 0 ? 1 : 0);
            for (int i = 0; i < slices; i++) {
                int start = 3072 * i;
                int end = start + 3072;
                // The last slice takes whatever remains, since end can pass the length.
                String slice = end < len ? message.substring(start, end) : message.substring(start);
                LogUtils.v(LOG_TAG, slice);
            }
        }
    }

    /**
     * 打印日志
     */
    public static void info(String tag, Object... args) {
        if (!isDebug()) {
            return;
        }
        final String message = formatMessage(tag, args);
        final int len = message.length();
        if (len < 3072) {
            LogUtils.i(LOG_TAG, message);
        } else {
            int slices = len / 3072 + (len % 3072 > 0 ? 1 : 0);
            for (int i = 0; i < slices; i++) {
                int start = 3072 * i;
                int end = start + 3072;
                String slice = end < len ? message.substring(start, end) : message.substring(start);
                LogUtils.i(LOG_TAG, slice);
            }
        }
    }

    /**
     * 打印日志
     */
    public static void debug(String tag, Object... args) {
        if (!isDebug()) {
            return;
        }
        final String message = formatMessage(tag, args);
        final int len = message.length();
        if (len < 3072) {
            LogUtils.d(LOG_TAG, message);
        } else {
            int slices = len / 3072 + (len % 3072 > 0 ? 1 : 0);
            for (int i = 0; i < slices; i++) {
                int start = 3072 * i;
                int end = start + 3072;
                String slice = end < len ? message.substring(start, end) : message.substring(start);
                LogUtils.d(LOG_TAG, slice);
            }
        }
    }

    /**
     * 将异常的堆栈打印
     * @param message 本来的日志
     * @param throwable 异常
     */
    public static void debugThrowable(String tag, Object message, Throwable throwable) {
        // Only the logging depends on debug mode; printStackTrace below is always called and
        // repeats the check itself, so with debug on the trace is written both through LogUtils
        // and to stderr.
        if (isDebug()) {
            final String message0 = formatMessage(tag, message);
            final int len = message0.length();
            if (len < 3072) {
                LogUtils.d(LOG_TAG, message0, throwable);
            } else {
                int slices = len / 3072 + (len % 3072 > 0 ? 1 : 0);
                for (int i = 0; i < slices; i++) {
                    int start = 3072 * i;
                    int end = start + 3072;
                    String slice = end < len ? message0.substring(start, end) : message0.substring(start);
                    // The throwable goes only with the final slice, so its trace is written once,
                    // after the whole message.
                    LogUtils.d(LOG_TAG, slice, i == slices - 1 ? throwable : null);
                }
            }
        }
        // 打印堆栈
        printStackTrace(throwable);
    }

    /**
     * 打印错误日志
     */
    public static void error(String tag, Object... args) {
        if (!isDebug()) {
            return;
        }
        
        final String message = formatMessage(tag, args);
        final int len = message.length();
        if (len < 3072) {
            LogUtils.e(LOG_TAG, message);
        } else {
            int slices = len / 3072 + (len % 3072 > 0 ? 1 : 0);
            for (int i = 0; i < slices; i++) {
                int start = 3072 * i;
                int end = start + 3072;
                String slice = end < len ? message.substring(start, end) : message.substring(start);
                LogUtils.e(LOG_TAG, slice);
            }
        }
    }

    /**
     * 打印错误
     */
    public static void errorThrowable(String tag, Object message, Throwable throwable) {
        if (isDebug()) {
            final String message0 = formatMessage(tag, message);
            final int len = message0.length();
            if (len < 3072) {
                LogUtils.e(LOG_TAG, message0, throwable);
            } else {
                int slices = len / 3072 + (len % 3072 > 0 ? 1 : 0);
                for (int i = 0; i < slices; i++) {
                    int start = 3072 * i;
                    int end = start + 3072;
                    String slice = end < len ? message0.substring(start, end) : message0.substring(start);
                    // As in debugThrowable, only the last slice carries the throwable.
                    LogUtils.e(LOG_TAG, slice, i == slices - 1 ? throwable : null);
                }
            }
        }
        // 打印堆栈
        printStackTrace(throwable);
    }


    /**
     * 打印异常的堆栈
     */
    public static void printStackTrace(Throwable throwable) {
        // A null throwable is skipped instead of being dereferenced.
        if (isDebug() && throwable != null) {
            throwable.printStackTrace();
        }
    }
}
