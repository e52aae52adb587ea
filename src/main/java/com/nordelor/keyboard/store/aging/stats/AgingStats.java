/*
 * Static helpers that each send one statistic event through StatisticBase's builder. They differ
 * in the operation code and in whether entrance or remark carries the gender, trace value or
 * result code. For example, statResult(-1, t) sends age_result with entrance t and remark "-1".
 */
package com.nordelor.keyboard.store.aging.stats;

import com.nordelor.keyboard.statistic.StatisticBase;

public class AgingStats extends StatisticBase {
    public static void statUpload(int gender, String toTrack) {
        newBuilder().setOperationCode("age_upload").setEntrance("" + gender).setRemark(toTrack).build().sendStatistic();
    }

    public static void statResult(int age, String toTrack) {
        newBuilder().setOperationCode("age_result").setEntrance(toTrack).setRemark("" + age).build().sendStatistic();
    }

    public static void statFace(String toTrack) {
        newBuilder().setOperationCode("age_f000").setEntrance(toTrack).build().sendStatistic();
    }

    public static void statSave(String toTrack) {
        newBuilder().setOperationCode("age_save").setRemark(toTrack).build().sendStatistic();
    }

    public static void statShare(String toTrack) {
        newBuilder().setOperationCode("age_share").setRemark(toTrack).build().sendStatistic();
    }
}
