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
                .setOperation("push_f000")
                .build()
                .sendStatistic();
    }

    /**
     * Foreground Notification 点击
     */
    public static void reportPushClick(String extra) {
        newBuilder().setOperation("push_a000")
                .setExtra(extra)
                .build()
                .sendStatistic();
    }
}
