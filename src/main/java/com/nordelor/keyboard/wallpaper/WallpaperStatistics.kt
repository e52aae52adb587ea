/*
 * Sends wallpaper statistics through the inherited builder, tagging each event with a fixed
 * operation code and the given action as entrance.
 */
package com.nordelor.keyboard.wallpaper

import com.nordelor.keyboard.statistic.StatisticBase

object WallpaperStatistics : StatisticBase() {
    fun reportFunction(action: String) {
        newBuilder()
                .setOperationCode("wallpaper_f000")
                .setEntrance(action)
                .build()
                .sendStatistic()
    }

    /**
     * Uses its own operation code and also sends the view id, as text, as the position.
     */
    fun reportAction(action: String, viewId: Int) {
        newBuilder()
                .setOperationCode("wallpaper_a000")
                .setPosition(viewId.toString())
                .setEntrance(action)
                .build()
                .sendStatistic()
    }
}
