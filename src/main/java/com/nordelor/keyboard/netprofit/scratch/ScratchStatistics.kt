/*
 * Static helpers that each build and send one StatisticBase event carrying only a fixed operation
 * code, with no other fields set. Each call sends a new event, so repeated calls are reported
 * repeatedly.
 */
package com.nordelor.keyboard.netprofit.scratch

import com.nordelor.keyboard.statistic.StatisticBase

class ScratchStatistics {
	companion object {
		fun sendScratchEvent() {
			StatisticBase.newBuilder()
					.setOperationCode("scratch_a000")
					.build().sendStatistic()
		}

		fun sendPlayScratchEvent() {
			StatisticBase.newBuilder()
					.setOperationCode("play_scratch_a000")
					.build().sendStatistic()
		}

		fun sendScratchF000Event() {
			StatisticBase.newBuilder()
					.setOperationCode("scratch_f000")
					.build().sendStatistic()
		}

		fun sendScratchDoubleEvent() {
			StatisticBase.newBuilder()
					.setOperationCode("scratch_double_a000")
					.build().sendStatistic()
		}

		fun sendScratchCloseEvent() {
			StatisticBase.newBuilder()
					.setOperationCode("scratch_close_a000")
					.build().sendStatistic()
		}
	}
}
