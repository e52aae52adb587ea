/*
 * Sends a hot-category statistic event: the builder sets the fixed operation code and the business
 * type as a string, and the event is sent at once.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.recommend

import com.nordelor.keyboard.statistic.StatisticBase

/**
 * 统计
 */
class RecommendStats : StatisticBase() {
    companion object {
        private const val CATEGORY_ID_HOT: String = "hot_a000"
        fun sendHotEvent(bizType: Int) {
            val statistic = StatisticBase.newBuilder()
                .setOperationCode(CATEGORY_ID_HOT)
                .setType(bizType.toString())
                .build()
            statistic.sendStatistic()
        }
    }
}
