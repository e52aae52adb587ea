package com.nordelor.keyboard.wallpaper

import com.nordelor.keyboard.statistic.StatisticBase

object WallpaperStatistics : StatisticBase() {
    /**
     * Reports a feature use; action is sent as the entrance field.
     */
    fun reportFunction(action: String) {
        newBuilder()
                .operation("wallpaper_f000")
                .entrance(action)
                .build()
                .sendStatistic()
    }

    /**
     * Reports a view interaction; viewId is sent as its decimal string in the position field.
     */
    fun reportAction(action: String, viewId: Int) {
        newBuilder()
                .operation("wallpaper_a000")
                .position(viewId.toString())
                .entrance(action)
                .build()
                .sendStatistic()
    }
}
