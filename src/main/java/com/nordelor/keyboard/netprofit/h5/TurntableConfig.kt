/*
 * Reads the turntable settings from A/B config group 860, with fallbacks for missing values. Each
 * getter queries the config again on every access, so no value is cached here.
 */
package com.nordelor.keyboard.netprofit.h5

import android.text.TextUtils
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.abtest.AbTestManager

class TurntableConfig {

    companion object {

        val pageUrl: String
            get() {
                var url = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getConfigValue(860, "url")
                // An empty or null config value falls back to the built-in address, so the !!
                // below cannot throw.
                if (TextUtils.isEmpty(url)) {
                    url = "https://h5.example/turntable-draw/v01/index.html"
                }
                return url!!
            }

        // Falls back to 50 when the value is missing or not a number.
        val interactCount: Int
            get() {
                val countStr = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getConfigValue(860, "interact_count")
                var count = 50
                try {
                    // A null or non-numeric value throws and is swallowed; for example, "abc"
                    // gives 50 while "20" gives 20.
                    count = Integer.parseInt(countStr)
                } catch (ignore: Exception) {
                }

                return count
            }

        // An empty switch value counts as enabled.
        val isSwitchOn: Boolean
            get() {
                val switch = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getConfigValue(860, "switch")
                return if (TextUtils.isEmpty(switch)) {
                    true
                } else TextUtils.equals("1", switch)
            }
    }
}
