/*
 * Keeps a per-type daily usage count in GeneralPreferences, stored as a count and a last-write
 * timestamp. Reading for a new calendar day first resets both to zero, so recording always adds to
 * the current day's count.
 */
package com.nordelor.keyboard.netprofit.scratch

import com.nordelor.keyboard.frame.GeneralPreferences
import com.sylario.coolkeyboard.base.utils.DateUtils
import java.util.Date

class LotteryRecordCounter : ScratchCardContract.ScratchCardModel {
	override fun getUsedCount(type: Int, date: Date): Int {
		val preName = "lottery_record_count_$type"
		val datePreName = "lottery_record_date_$type"
		val recordTime = GeneralPreferences.getInstance().getLong(datePreName, 0)
		//判断现在的时间和记录时间是否为同一天
		return if (DateUtils.isSameDay(date, Date(recordTime))) {
			GeneralPreferences.getInstance().getInt(preName, 0)
		} else {
			//不是同一天恢复counter
			saveLotteryRecord(type, date, 0)
			0
		}
	}

	override fun recordUsage(type: Int, date: Date, incrementSize: Int, totalCount: Int) {
		val usageCount = getUsedCount(type, date)
		val tempCount = usageCount + incrementSize
		// The stored count is capped: used 8, increment 5 and total 10 saves 10 rather than 13.
		if (tempCount >= totalCount) {
			saveLotteryRecord(type, date, totalCount)
		} else {
			saveLotteryRecord(type, date, tempCount)
		}
	}

	fun saveLotteryRecord(type: Int, date: Date, usage: Int) {
		val preName = "lottery_record_count_$type"
		val datePreName = "lottery_record_date_$type"
		GeneralPreferences.getInstance().setLong(datePreName, date.time)
		GeneralPreferences.getInstance().setInt(preName, usage)
	}

	fun onDestroy() {
	}
}
