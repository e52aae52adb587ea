/*
 * Static helpers that each send one analytics record through StatisticBase. Every call builds a
 * fresh record with a fixed operation code and sends it at once, and sendWinClick and sendInduce
 * also attach a caller-supplied source. No state is kept between calls, so the helpers may be
 * called in any order and from any place that can reach StatisticBase.
 */
package com.nordelor.keyboard.netprofit;

import com.nordelor.keyboard.statistic.StatisticBase;

public class NetProfitStatistic extends StatisticBase {

    /**
     * The source argument goes to setSource unchanged; no other helper besides sendInduce sends a
     * source.
     */
    public static void sendWinClick(String source) {
        newBuilder().setOperation("win_click_a000").setSource(source).build().sendStatistic();
    }
    public static void sendShare() {
        newBuilder().setOperation("share_a000").build().sendStatistic();
    }
    public static void sendShare1() {
        newBuilder().setOperation("share1_a000").build().sendStatistic();
    }
    public static void sendShareFinish() {
        newBuilder().setOperation("share_finish_a000").build().sendStatistic();
    }
    public static void sendVideoClick1() {
        newBuilder().setOperation("video_click1_a000").build().sendStatistic();
    }
    public static void sendVideoFinish() {
        newBuilder().setOperation("video_finish_a000").build().sendStatistic();
    }
    public static void sendVideoClick2() {
        newBuilder().setOperation("video_click2_a000").build().sendStatistic();
    }
    public static void sendVideoDouble1() {
        newBuilder().setOperation("video_double1_a000").build().sendStatistic();
    }
    public static void sendVideoDouble2() {
        newBuilder().setOperation("video_double2_a000").build().sendStatistic();
    }
    public static void sendWindowClick() {
        newBuilder().setOperation("window_click_a000").build().sendStatistic();
    }
    public static void sendWindowFinish() {
        newBuilder().setOperation("window_finish_a000").build().sendStatistic();
    }
    /**
     * Each operation string is sent exactly as written, so renaming a method leaves the recorded
     * code as it is, while editing the string changes what is recorded.
     */
    public static void sendSignClick() {
        newBuilder().setOperation("sign_f000").build().sendStatistic();
    }
    public static void sendSignDouble() {
        newBuilder().setOperation("sign_double_a000").build().sendStatistic();
    }
    public static void sendSignDouble2() {
        newBuilder().setOperation("sign_double2_a000").build().sendStatistic();
    }
    public static void sendSignFinish() {
        newBuilder().setOperation("sign_finish_a000").build().sendStatistic();
    }
    public static void sendTimeDouble() {
        newBuilder().setOperation("time_double_a000").build().sendStatistic();
    }
    public static void sendTimeClick() {
        newBuilder().setOperation("time_click_a000").build().sendStatistic();
    }
    public static void sendDailyPs() {
        newBuilder().setOperation("dailyps_a000").build().sendStatistic();
    }
    public static void sendDailyPsFinish() {
        newBuilder().setOperation("dailyps_f000").build().sendStatistic();
    }
    /**
     * Like sendWinClick, it sends the caller's source along with the operation code.
     */
    public static void sendInduce(String source) {
        newBuilder().setOperation("induce_a000").setSource(source).build().sendStatistic();
    }
    /**
     * Sends its code with no source, on a builder made fresh for this call as in every helper
     * here.
     */
    public static void sendNewGuide() {
        newBuilder().setOperation("new_guide_f000").build().sendStatistic();
    }
}
