package com.nordelor.keyboard.ui;

import com.nordelor.keyboard.statistic.StatisticBase;

/**
 * Red points on keyboard entries: a local one (new content found on the phone) or one the
 * server asked for; reports when one is shown or tapped.
 */
public class RedPointController {

    public enum RedPointType {
        LOCAL,
        SERVER
    }

    public static void reportLocal(String pointId, String action, String position) {
        report("red_" + action, pointId, position, "1");
    }

    public static void reportServer(String pointId, String action, String position) {
        report("red_" + action, pointId, position, "2");
    }

    private static void report(String operation, String pointId, String position, String source) {
        StatisticBase.newBuilder()
                .setOperationCode(operation)
                .setEntrance(pointId)
                .setPosition(position)
                .setRemark(source)
                .build()
                .sendStatistic();
    }
}
