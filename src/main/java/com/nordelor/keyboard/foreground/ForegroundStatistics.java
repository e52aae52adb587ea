/*
 * Sends the two statistic events for the persistent notification: operation code push_f000 when it
 * is shown, and push_a000 with a caller-supplied remark when a button is clicked.
 */
package com.nordelor.keyboard.foreground;

import com.nordelor.keyboard.statistic.StatisticBase;

/**
 * Description: 常驻通知相关的统计点
 */
public class ForegroundStatistics extends StatisticBase {

    /**
     * Foreground Notification 显示
     */
    public static void reportForegroundShown() {
        newBuilder()
                .setOperationCode("push_f000")
                .build()
                .sendStatistic();
    }

    /**
     * Foreground Notification 点击
     */
    public static void reportPushClick(String extra) {
        newBuilder().setOperationCode("push_a000")
                .setRemark(extra)
                .build()
                .sendStatistic();
    }
}
