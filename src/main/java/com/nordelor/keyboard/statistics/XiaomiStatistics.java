/*
 * Sends fixed operation codes for a guide page and for a notification being shown and clicked,
 * each through StatisticBase's builder with no position. reportPermit instead uses the local
 * builder and carries the caller's value as the position.
 */
package com.nordelor.keyboard.statistics;

import com.nordelor.keyboard.statistic.StatisticBase;

public class XiaomiStatistics extends StatisticBase {

    public static void reportGuide() {
        StatisticBase.newBuilder().setOperationCode("xm_guide_f000")
                .build().sendStatistic();
    }

    public static void reportNotiShow() {
        StatisticBase.newBuilder().setOperationCode("xm_noti_f000")
                .build().sendStatistic();
    }

    public static void reportNotiClick() {
        StatisticBase.newBuilder().setOperationCode("xm_noti_a000")
                .build().sendStatistic();
    }

    public static void reportPermit(String value) {
        StatisticBase.newLocalBuilder().setOperationCode("xm_permit").setPosition(value)
                .build().sendStatistic();
    }
}
