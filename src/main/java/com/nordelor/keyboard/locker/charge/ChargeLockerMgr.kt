/*
 * Follows the power broadcasts to know whether the phone charges, and starts ChargeLockerActivity
 * when the screen turns off while it does. One lazily made instance holds this state, and init
 * must run before any broadcast is heard.
 */
package com.nordelor.keyboard.locker.charge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * The charge lock screen: while the phone charges, turning the screen off arms the lock screen
 * (ChargeLockerActivity with LockerContentView), which then shows over the keyguard until the user
 * slides it away.
 */
class ChargeLockerMgr private constructor() {

    private var context: Context? = null
    private var charging = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> charging = true
                Intent.ACTION_POWER_DISCONNECTED -> charging = false
                Intent.ACTION_SCREEN_OFF -> if (charging) showLocker(ctx)
            }
        }
    }

    fun init(context: Context) {
        // A stored context marks init as done, so later calls return here instead of registering
        // the receiver twice.
        if (this.context != null) {
            return
        }
        val app = context.applicationContext
        this.context = app
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        val battery = app.registerReceiver(receiver, filter)
        // Power broadcasts only report changes, so the current state comes from the sticky
        // ACTION_BATTERY_CHANGED intent, which registerReceiver returns for a null receiver; a
        // nonzero EXTRA_PLUGGED counts as charging.
        charging = isCharging(app.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: battery)
    }

    private fun isCharging(batteryIntent: Intent?): Boolean {
        val plugged = batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        return plugged != 0
    }

    private fun showLocker(ctx: Context) {
        val intent = Intent(ctx, ChargeLockerActivity::class.java)
        // NEW_TASK is needed because the start comes from a receiver's context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        ctx.startActivity(intent)
    }

    companion object {
        private val manager: ChargeLockerMgr by lazy { ChargeLockerMgr() }

        fun getInstance(): ChargeLockerMgr = manager
    }
}
