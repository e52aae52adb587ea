package com.nordelor.keyboard.avataremoji.statistics;

import com.nordelor.keyboard.statistic.StatisticBase;

/**
 * Statistics of the avatar camera: the photo upload and the avatar made from it.
 */
public class StatisticsHelper extends StatisticBase {

    /** The photo upload for the face analysis: entrance and result codes. */
    public static void commitUpload(String entrance, String remark) {
        newBuilder().setOperationCode("avatar_upload").setEntrance(entrance).setRemark(remark).build().sendStatistic();
    }

    /** The avatar made from the camera: entrance and result ("1" made, "2" failed). */
    public static void commitAvatar(String entrance, String remark) {
        newBuilder().setOperationCode("avatar_make").setEntrance(entrance).setRemark(remark).build().sendStatistic();
    }
}
