/*
 * Formats statistic log lines and hands them to the StatisticsManager uploader. buildLogLine and
 * buildShortLogLine join fields with "||". uploadAsync moves uploadRaw onto the handler thread,
 * while uploadLines and uploadWithTime upload with explicit ids. Each upload first enables the
 * uploader's debug mode when debug logging is on, and swallows any exception, so callers never see
 * a failure. flush instead asks StatisticManager to upload basic info.
 */
package com.nordelor.keyboard.statistics;

import android.text.TextUtils;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.statistic.StatisticManager;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.statistic.StatisticsManager;
import com.cs.statistic.utiltool.Machine;
import com.cs.statistic.utiltool.UtilTool;

public class StatisticsUploader {
    public static void flush() {
        StatisticManager.getInstance().uploadBasicInfo();
    }

    /**
     * Produces 21 fields, each followed by "||", including a trailing separator. Device, network,
     * version, language and channel fields come from the application instance, and the fifteenth
     * field is always "0". Null string arguments appear as "null" through string concatenation.
     */
    public static String buildLogLine(long logTime, int page, int level,
                                      String event, String chooseEvent, int eventInTime,
                                      String keyInfo, String state,
                                      String value, String clientSource,
                                      String inPageSource, String uri, String from) {
        CoolKeyboardApplication context = CoolKeyboardApplication.getInstance();
        return page + "||" +
                Machine.getAndroidId(CoolKeyboardApplication.getInstance()) + "||" +
                UtilTool.getBeiJinTime(logTime) + "||" +
                level + "||" +
                event + "||" +
                chooseEvent + "||" +
                eventInTime + "||" +
                NetworkUtils.getNetworkType(context) + "||" +
                AppUtils.getImei(context) + "||" +
                (AppUtils.getVersionName(context)) + "||" +
                (AppUtils.getVersionCode(context)) + "||" +
                keyInfo + "||" +
                state + "||" +
                value + "||" +
                "0||" +
                AppUtils.getLanguage(context) + "||" +
                clientSource + "||" +
                inPageSource + "||" +
                uri + "||" +
                from + "||" +
                AppUtils.getChannel(context) + "||";
    }

    /**
     * Joins nine fields with "||", with no trailing separator and no device information.
     */
    public static String buildShortLogLine(long logTime, int page,
                                           String event, String chooseEvent, int eventInTime,
                                           String key, String state, String value, String source,
                                           String screenState) {
        return page + "||" +
                event + "||" +
                chooseEvent + "||" +
                eventInTime + "||" +
                key + "||" +
                state + "||" +
                value + "||" +
                source + "||" +
                screenState;
    }

    /**
     * Null or empty lines are dropped here, before any task is posted.
     */
    public static void uploadAsync(final String line) {
        if (!TextUtils.isEmpty(line)) {
            ThreadManager.postToHandlerThread(new Runnable() {
                @Override
                public void run() {
                    uploadRaw(line);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread; uploadAsync is the way to run it off the caller's thread.
     */
    public static void uploadRaw(String line) {
        if (DebugLog.isDebugEnabled()) {
            StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext()).setDebugMode();
        }
        try {
            StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext()).upLoadStaticData(line);
        } catch (Exception e) {
        }
    }

    /**
     * Each piece between "\r\n" separators is uploaded as its own record, so "a\r\nb" makes two
     * uploads; split drops trailing empty pieces. A null lines value throws inside the try, and
     * nothing is uploaded.
     */
    public static void uploadLines(int statisticId, int superEventId, String lines) {
        if (DebugLog.isDebugEnabled()) {
            StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext()).setDebugMode();
        }
        try {
            if (lines.contains("\r\n")) {
                String[] datas = lines.split("\r\n");
                for (int i = 0; i < datas.length; i++) {
                    String data = datas[i];
                    StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext()).uploadStaticData(statisticId, superEventId, data);
                }
            } else {
                StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext()).uploadStaticData(statisticId, superEventId, lines);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The time is formatted with UtilTool.getBeiJinTime and passed as its own argument next to the
     * message.
     */
    public static void uploadWithTime(int statisticId, int superEventId, long time, String message) {
        if (DebugLog.isDebugEnabled()) {
            StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext()).setDebugMode();
        }
        try {
            StatisticsManager.getInstance(CoolKeyboardApplication.getAppContext())
                    .uploadStaticData(statisticId, superEventId, UtilTool.getBeiJinTime(time), message);
        } catch (Exception e) {
        }
    }
}
