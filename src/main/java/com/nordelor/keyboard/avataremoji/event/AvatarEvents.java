package com.nordelor.keyboard.avataremoji.event;

import com.nordelor.keyboard.statistic.StatisticBase;

/**
 * Statistics of the avatar pages of the personal centre: the select page shown, a choice made on
 * it, the result page shown.
 */
public class AvatarEvents extends StatisticBase {

    public static void onSelectShown(int entrance) {
        newBuilder().setOperationCode("avatar_select_f000").setEntrance("" + entrance).build().sendStatistic();
    }

    public static void onSelect(String remark) {
        newBuilder().setOperationCode("avatar_select_a000").setRemark(remark).build().sendStatistic();
    }

    public static void onResultShown() {
        newBuilder().setOperationCode("avatar_result_f000").build().sendStatistic();
    }
}
