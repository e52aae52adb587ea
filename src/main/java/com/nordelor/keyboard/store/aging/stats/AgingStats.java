package com.nordelor.keyboard.store.aging.stats;

import com.nordelor.keyboard.statistic.StatisticBase;

public class AgingStats extends StatisticBase {
    public static void statUpload(int gender, String toTrack) {
        createBuilder().operation("age_upload").entrance("" + gender).remark(toTrack).build().sendStatistic();
    }

    public static void statResult(int age, String toTrack) {
        createBuilder().operation("age_result").entrance(toTrack).remark("" + age).build().sendStatistic();
    }

    public static void statFace(String toTrack) {
        createBuilder().operation("age_f000").entrance(toTrack).build().sendStatistic();
    }

    public static void statSave(String toTrack) {
        createBuilder().operation("age_save").remark(toTrack).build().sendStatistic();
    }

    public static void statShare(String toTrack) {
        createBuilder().operation("age_share").remark(toTrack).build().sendStatistic();
    }
}
