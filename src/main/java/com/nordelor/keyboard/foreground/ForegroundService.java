/*
 * Keeps a foreground service running with a custom notification whose buttons send broadcasts
 * handled by ForegroundNotifyReceiver. Every start command rebuilds the notification under id 100.
 * The notify receiver, the A/B test receiver and the flashlight listener are registered only on
 * the first start and are torn down in onDestroy. refreshNotification is static, so the receivers
 * can call it; it rebuilds and re-posts the notification under the same id so the icons track
 * Wi-Fi, flashlight and ram-clear availability.
 */
package com.nordelor.keyboard.foreground;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.nordelor.keyboard.ad.ramclearflow.RamClearAdManager;
import com.nordelor.keyboard.common.util.ContextUtils;
import com.nordelor.keyboard.notification.NotificationChannels;
import com.nordelor.keyboard.tools.flashlight.FlashlightListener;
import com.nordelor.keyboard.tools.flashlight.FlashlightManager;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.utils.AppInfoUtils;
import com.lezhuan.luckykeyboard.R;

public class ForegroundService extends Service {
    private ForegroundStateHandler stateHandler;
    private UpdateRamClearAbTestReceiver abTestReceiver;
    private ForegroundNotifyReceiver notifyReceiver;
    /**
     * Kept as a field so that the same instance can be removed from FlashlightManager in
     * stopComponents.
     */
    private FlashlightListener flashlightListener;

    /**
     * Guards startComponents so that repeated onStartCommand calls do not register the receivers
     * or the listener twice.
     */
    private boolean started = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebug("ForegroundService", "onStartCommand");

        // Runs on every start command and re-promotes the service with a freshly built
        // notification. Id 100 is shared with refreshNotification, so later re-posts replace this
        // notification.
        startForeground(100, buildNotification(this));

        startComponents();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a complete notification from current device state on every call. Nothing is cached,
     * so each refresh re-reads Wi-Fi, flashlight and ram-clear availability.
     */
    private static Notification buildNotification(Context context) {
        NotificationCompat.Builder builder = NotificationChannels.createBuilder(context, "foreground_channel_id");

        RemoteViews notifyView = new RemoteViews(context.getPackageName(), R.layout.notification_foreground_service_normal);
        bindClickIntents(context, notifyView);
        updateToggleIcons(context, notifyView);

        builder.setSmallIcon(R.drawable.icon)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setCustomContentView(notifyView);
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Each button gets a broadcast PendingIntent with its own request code (101–104) and its own
     * action. FLAG_UPDATE_CURRENT lets rebuilds reuse the existing intents instead of creating new
     * ones.
     */
    private static void bindClickIntents(Context context, RemoteViews notifyView) {
        notifyView.setOnClickPendingIntent(R.id.iv_accelerate, PendingIntent.getBroadcast(
                context,
                101,
                new Intent("ACTION_CLICK_ACCELERATE"),
                PendingIntent.FLAG_UPDATE_CURRENT
        ));
        notifyView.setOnClickPendingIntent(R.id.iv_wifi, PendingIntent.getBroadcast(
                context,
                102,
                new Intent("ACTION_CLICK_WIFI"),
                PendingIntent.FLAG_UPDATE_CURRENT
        ));
        notifyView.setOnClickPendingIntent(R.id.iv_flashlight, PendingIntent.getBroadcast(
                context,
                103,
                new Intent("ACTION_CLICK_FLASHLIGHT"),
                PendingIntent.FLAG_UPDATE_CURRENT
        ));
        notifyView.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getBroadcast(
                context,
                104,
                new Intent("ACTION_CLICK_SETTING"),
                PendingIntent.FLAG_UPDATE_CURRENT
        ));
    }

    private static void updateToggleIcons(Context context, RemoteViews notifyView) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            notifyView.setImageViewResource(R.id.iv_wifi, R.drawable.icon_wifi_on);
        } else {
            notifyView.setImageViewResource(R.id.iv_wifi, R.drawable.icon_wifi_off);
        }
        FlashlightManager fm = FlashlightManager.getInstance(context);
        if (fm.isOn()) {
            notifyView.setImageViewResource(R.id.iv_flashlight, R.drawable.icon_flashlight_on);
        } else {
            notifyView.setImageViewResource(R.id.iv_flashlight, R.drawable.icon_flashlight_off);
        }
        // 根据实验状态更新
        ForegroundStateHandler.ramClearState.set(RamClearAdManager.getInstance().createInteractChain().isAvailable());
        if (ForegroundStateHandler.ramClearState.get()) {
            notifyView.setImageViewResource(R.id.iv_accelerate, R.drawable.icon_accelerate_on);
        } else {
            notifyView.setImageViewResource(R.id.iv_accelerate, R.drawable.icon_accelerate);
        }
    }

    private void startComponents() {
        if (!started) {
            started = true;

            stateHandler = new ForegroundStateHandler();

            // The A/B receiver is given the state handler, so the handler must be created before
            // this registration.
            abTestReceiver = new UpdateRamClearAbTestReceiver(stateHandler);
            UpdateRamClearAbTestReceiver.RegistrationHelper.register(abTestReceiver, this);

            notifyReceiver = new ForegroundNotifyReceiver();
            ForegroundNotifyReceiver.registerActions(notifyReceiver, this);

            flashlightListener = new FlashlightListener() {
                @Override
                public void onStateChanged(int state) {

                }

                @Override
                public void onSwitchChanged(boolean status) {
                    // Every switch change, including one made from the notification button,
                    // re-posts the notification with the new flashlight icon.
                    refreshNotification(ForegroundService.this);
                }
            };
            FlashlightManager.getInstance(this).addListener(flashlightListener);

            // Reported once per started lifecycle, not once per start command.
            ForegroundStatistics.reportForegroundShown();
        }
    }

    /**
     * Assumes startComponents has run. Resetting started lets a later lifecycle register
     * everything again.
     */
    private void stopComponents() {
        unregisterReceiver(notifyReceiver);
        unregisterReceiver(abTestReceiver);
        FlashlightManager.getInstance(this).removeListener(flashlightListener);
        started = false;
    }

    private void releaseStateHandler() {
        if (stateHandler != null) {
            stateHandler.release();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the notification first, then unregisters the components and releases the
        // handler.
        stopForeground(true);

        stopComponents();
        releaseStateHandler();

        super.onDestroy();
    }

    public static void start(Context context) {
        // Skips the start when the service is already running. This class-name string must be kept
        // in step with the class's real name.
        if (!AppInfoUtils.isServiceRunning(context, "com.nordelor.keyboard.foreground.ForegroundService")) {
            ContextUtils.startService(context, new Intent(context, ForegroundService.class));
        }
    }

    public static void refreshNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(100, buildNotification(context));
    }
}
