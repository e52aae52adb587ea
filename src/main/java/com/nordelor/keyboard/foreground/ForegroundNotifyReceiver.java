/*
 * Handles taps on the buttons of the persistent notification, plus Wi-Fi state broadcasts.
 * Accelerate launches RAM cleaning, collapses the status bar, reports a click, notifies the
 * ram-clear ad chain and re-posts the notification. The Wi-Fi and flashlight buttons toggle device
 * state behind a click throttle, and the setting button opens MainActivity. Wi-Fi state changes
 * re-post the notification so its icon follows the new state. registerActions must run on a
 * context before any of these broadcasts arrive.
 */
package com.nordelor.keyboard.foreground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.nordelor.keyboard.ad.ramclearflow.RamClearAdManager;
import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.ramclear.RamCleanManager;
import com.nordelor.keyboard.tools.flashlight.FlashlightManager;
import com.nordelor.keyboard.store.util.ClickThrottle;

/**
 * Description: Notification中的按钮点击事件接收器
 */
public class ForegroundNotifyReceiver extends BroadcastReceiver {
    /**
     * One throttle built with 800L is shared by the Wi-Fi and flashlight cases, so both consult
     * the same instance.
     */
    private ClickThrottle clickThrottle = new ClickThrottle(800L);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("ForegroundService", "on click action received = " + action);

        switch (action) {
            case "ACTION_CLICK_ACCELERATE":
                RamCleanManager.launchRamClear(-1);
                // 隐藏状态栏
                AppUtils.collapseStatusBar();
                ForegroundStatistics.reportPushClick("");
                // Called before the refresh, so the accelerate icon, which is chosen from the
                // chain's availability, reflects the state after onShown.
                RamClearAdManager.getInstance().createInteractChain().onShown();
                // 刷新Notify以改变清理图标状态
                ForegroundService.refreshNotification(context);
                break;
            case "ACTION_CLICK_WIFI":
                if (!clickThrottle.isFastClick()) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // Flips the current Wi-Fi state. The icon is not updated here; the
                    // WIFI_STATE_CHANGED broadcast handled below updates it.
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                    } else {
                        wifiManager.setWifiEnabled(true);
                    }
                    ForegroundStatistics.reportPushClick("");
                }
                break;
            case "ACTION_CLICK_FLASHLIGHT":
                if (!clickThrottle.isFastClick()) {
                    FlashlightManager fm = FlashlightManager.getInstance(context);
                    // Inverts the flashlight state. The notification icon is refreshed by the
                    // service's flashlight listener, not here.
                    fm.setOn(!fm.isOn());

                    ForegroundStatistics.reportPushClick("");
                }
                break;
            case "ACTION_CLICK_SETTING":
                MainActivity.start(context);
                // 隐藏状态栏
                AppUtils.collapseStatusBar();

                ForegroundStatistics.reportPushClick("");
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                // Only the settled enabled and disabled states trigger a refresh. Transitional
                // states, and the -1 default used when the extra is missing, are ignored.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    ForegroundService.refreshNotification(context);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册需要接收的Action
     */
    public static void registerActions(ForegroundNotifyReceiver notifyReceiver, Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CLICK_ACCELERATE");
        intentFilter.addAction("ACTION_CLICK_WIFI");
        intentFilter.addAction("ACTION_CLICK_FLASHLIGHT");
        intentFilter.addAction("ACTION_CLICK_SETTING");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Senders must hold the package's NOTIFY_ACTION permission. The null scheduler means
        // onReceive is delivered on the main thread.
        context.registerReceiver(notifyReceiver, intentFilter, context.getPackageName() + ".permission.NOTIFY_ACTION", null);
    }
}
