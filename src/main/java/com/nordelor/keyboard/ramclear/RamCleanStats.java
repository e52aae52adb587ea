/*
 * Sends the warn bar statistics through the StatisticBase builder. Shown uses its own operation
 * code, while click and close share one code and differ only by the remark "1" or "0".
 */
package com.nordelor.keyboard.ramclear;

import com.nordelor.keyboard.statistic.StatisticBase;

public class RamCleanStats extends StatisticBase {
    /**
     * 曝光
     */
    public static void sendBarShown() {
        newBuilder().setOperationCode("bar_f000").build().sendStatistic();
    }

    /**
     * 点击
     */
    public static void sendBarClick() {
        newBuilder().setOperationCode("bar_a000").setRemark("1").build().sendStatistic();
    }

    /**
     * 关闭
     */
    public static void sendBarClose() {
        newBuilder().setOperationCode("bar_a000").setRemark("0").build().sendStatistic();
    }
}
