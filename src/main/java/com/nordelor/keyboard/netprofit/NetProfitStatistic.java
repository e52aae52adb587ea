package com.nordelor.keyboard.netprofit;

import com.nordelor.keyboard.statistic.StatisticBase;

/**
 * One static method per statistic event. Each method builds and sends a record with a fixed
 * operation name.
 */
public class NetProfitStatistic extends StatisticBase {

    /**
     * The source argument is sent as the entrance so the event can be told apart by where
     * the click came from.
     */
    public static void sendWinClick(String source) {
        newBuilder().setOperationCode("win_click_a000").setEntrance(source).build().sendStatistic();
    }
    public static void sendShare() {
        newBuilder().setOperationCode("share_a000").build().sendStatistic();
    }
    public static void sendShare1() {
        newBuilder().setOperationCode("share1_a000").build().sendStatistic();
    }
    public static void sendShareFinish() {
        newBuilder().setOperationCode("share_finish_a000").build().sendStatistic();
    }
    public static void sendVideoClick1() {
        newBuilder().setOperationCode("video_click1_a000").build().sendStatistic();
    }
    public static void sendVideoFinish() {
        newBuilder().setOperationCode("video_finish_a000").build().sendStatistic();
    }
    public static void sendVideoClick2() {
        newBuilder().setOperationCode("video_click2_a000").build().sendStatistic();
    }
    public static void sendVideoDouble1() {
        newBuilder().setOperationCode("video_double1_a000").build().sendStatistic();
    }
    public static void sendVideoDouble2() {
        newBuilder().setOperationCode("video_double2_a000").build().sendStatistic();
    }
    public static void sendWindowClick() {
        newBuilder().setOperationCode("window_click_a000").build().sendStatistic();
    }
    public static void sendWindowFinish() {
        newBuilder().setOperationCode("window_finish_a000").build().sendStatistic();
    }
    public static void sendSignClick() {
        newBuilder().setOperationCode("sign_f000").build().sendStatistic();
    }
    public static void sendSignDouble() {
        newBuilder().setOperationCode("sign_double_a000").build().sendStatistic();
    }
    public static void sendSignDouble2() {
        newBuilder().setOperationCode("sign_double2_a000").build().sendStatistic();
    }
    public static void sendSignFinish() {
        newBuilder().setOperationCode("sign_finish_a000").build().sendStatistic();
    }
    public static void sendTimeDouble() {
        newBuilder().setOperationCode("time_double_a000").build().sendStatistic();
    }
    public static void sendTimeClick() {
        newBuilder().setOperationCode("time_click_a000").build().sendStatistic();
    }
    public static void sendDailyPs() {
        newBuilder().setOperationCode("dailyps_a000").build().sendStatistic();
    }
    public static void sendDailyPsFinish() {
        newBuilder().setOperationCode("dailyps_f000").build().sendStatistic();
    }
    /**
     * Like sendWinClick, this records the given source with the operation. The other methods send
     * the operation name only.
     */
    public static void sendInduce(String source) {
        newBuilder().setOperationCode("induce_a000").setEntrance(source).build().sendStatistic();
    }
    public static void sendNewGuide() {
        newBuilder().setOperationCode("new_guide_f000").build().sendStatistic();
    }
}
