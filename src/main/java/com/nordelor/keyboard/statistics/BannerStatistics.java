package com.nordelor.keyboard.statistics;

import com.nordelor.keyboard.statistic.StatisticBase;

public class BannerStatistics extends StatisticBase {
    /**
     * Value is "1" when shown and "2" otherwise.
     */
    public static void reportBannerFixed(boolean show) {
        StatisticBase.newBuilder().setOperationCode("banner_f000")
                .setPosition(show ? "1" : "2").build().sendStatistic();
    }

    /**
     * Same value scheme as reportBannerFixed: "1" shown, "2" not.
     */
    public static void reportBannerAd(boolean show) {
        StatisticBase.newBuilder().setOperationCode("banner_a000")
                .setPosition(show ? "1" : "2").build().sendStatistic();
    }

    /** The banner was shown (banner_f000): reportBannerFixed under the ad managers' name. */
    public static void uploadBannerShow(boolean show) {
        reportBannerFixed(show);
    }

    /** The banner was clicked (banner_a000): reportBannerAd under the ad managers' name. */
    public static void uploadBannerClick(boolean click) {
        reportBannerAd(click);
    }
}
