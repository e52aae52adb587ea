/*
 * Fires the AppsFlyer click statistic once per install, after the calendar day following
 * installation has begun, and stores a preference flag so later calls do nothing. That can be less
 * than 24 hours after install.
 */
package com.nordelor.keyboard.statistic

import com.nordelor.keyboard.common.util.AppUtils
import com.nordelor.keyboard.frame.GeneralPreferences
import java.util.Calendar
import java.util.Date

/**
 * 应用安装超过1天就启动上传的追踪
 */
object AfTracker {
    fun trackInstallOnce() {
        if (!isAfTracked() && getDaysSinceInstall() > 0) {
            AppsFlyerStatistic.sendClick()
            setAfTracked(true)
        }
    }

    fun getDaysSinceInstall(): Double {
        val installTime: Long = AppUtils.getFirstInstallTime()
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(Date(installTime))
        // Milliseconds since local midnight on the install day; for example, installing at 18:00
        // gives 64,800,000.
        val millOfDay: Long = ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60 * 1000 + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MILLISECOND)).toLong()
        // Counts from the midnight after install. Installed at 18:00 and checked at 03:00 the next
        // day gives 9 h minus 6 h, which is 3 h. The result of 0.125 already passes the
        // greater-than-zero check.
        val old1AllInstallDays: Long = System.currentTimeMillis() - installTime - (24 * 60 * 60 * 1000 - millOfDay)
        return (old1AllInstallDays.toDouble() / (24 * 60 * 60 * 1000).toDouble())
    }

    fun setAfTracked(tracked: Boolean) {
        val pref: GeneralPreferences = GeneralPreferences.getInstance()
        pref.setBoolean("key_is_af_tracked", tracked)
    }

    fun isAfTracked(): Boolean {
        val pref: GeneralPreferences = GeneralPreferences.getInstance()
        return pref.getBoolean("key_is_af_tracked", false)
    }
}
