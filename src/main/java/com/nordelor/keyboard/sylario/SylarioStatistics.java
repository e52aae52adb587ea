/*
 * Sends the picture-pack feature's analytics events through the builder from `StatisticBase`. Each
 * method sets a fixed operation name, puts its argument in the object field, and where there is
 * one, maps a boolean result to "1" or "0".
 */
package com.nordelor.keyboard.sylario;

import com.nordelor.keyboard.statistic.StatisticBase;

public class SylarioStatistics extends StatisticBase {
    public static void sendHaveTextFailStat(String status) {
        newBuilder()
                .setOperation("dou_f000")
                .setObject(status)
                .build()
                .sendStatistic();
    }

    public static void sendHaveTextActionStat(String action, String pkg) {
        newBuilder()
                .setOperation("dou_a000")
                .setObject(action)
                .setPosition(pkg)
                .build()
                .sendStatistic();
    }

    public static void sendGuideFailStat(String status) {
        newBuilder()
                .setOperation("dou_guide_f000")
                .setObject(status)
                .build()
                .sendStatistic();
    }

    public static void sendGuideActionStat(String action) {
        newBuilder()
                .setOperation("dou_guide_a000")
                .setObject(action)
                .build()
                .sendStatistic();
    }

    /**
     *
     * @param classify 1:有字图包  2：无字图包
     */
    public static void sendPackRequestStat(String classify,boolean success) {
        // `classify` is "1" for the with-text pack config and "2" for the no-text one, matching
        // the calls in the download manager.
        newBuilder()
                .setOperation("doupck_req" ) //请求包配置
                .setObject(classify)
                .setResult(success ? "1" : "0")
                .build()
                .sendStatistic();
    }

    /**
     *
     * @param fileName 图包下载目录
     */
    public static void sendPackSuccessStat(String fileName,boolean success) {
        // The argument is a download directory, not a file name. Only the with-text directory
        // gives "1"; any other value, including null, gives "2".
        String classify = SylarioPaths.youziDir.equals(fileName)?"1":"2";

        newBuilder()
                .setOperation("doupck_suc" ) //图包下载
                .setObject(classify)
                .setResult(success ? "1" : "0")
                .build()
                .sendStatistic();
    }
}
