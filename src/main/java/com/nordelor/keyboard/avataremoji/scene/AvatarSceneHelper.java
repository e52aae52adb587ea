package com.nordelor.keyboard.avataremoji.scene;

import com.nordelor.keyboard.avataremoji.zip.SceneZipManager;
import com.nordelor.keyboard.statistic.StatisticBase;

/**
 * The avatar scene page: entering it counts the visit and checks the scene and portrait zips for
 * updates (at most once a day, as SceneZipManager decides).
 */
public class AvatarSceneHelper extends StatisticBase {

    public static void onEnter() {
        newBuilder().setOperationCode("avatar_scene_f000").build().sendStatistic();
        SceneZipManager.getInstance().checkAllUpdates();
    }
}
