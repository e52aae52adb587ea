/*
 * Offers a notification for a featured theme when the user has no theme installed.
 * checkInstalledTheme records a check flag in preferences, stops if a theme is installed, and
 * otherwise asks the store for a featured app asynchronously. When the answer has an http icon URL
 * and a package name, it fetches the icon as a small bitmap through Volley. showNotification then
 * posts a custom-layout notification whose tap sends a broadcast naming that theme package. On API
 * 23 and above it first skips posting if this app already has a notification showing.
 */
package com.nordelor.keyboard.theme;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.notification.NotificationChannels;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

/**
 * 显示主题通知功能
 *
 * <p><pre>
 *     ThemeNotificationController controller = new ThemeNotificationController(this);
 *     controller.checkInstalledTheme();
 * </pre>
 */

public class ThemeNotificationController {

    /**
     * Computed once at class initialisation. Every log call below is wrapped in this check.
     */
    protected static final boolean DEBUG = !DebugLog.isLogDisabled();
    /**
     * Used for the notification service, the package name, store initialisation and the
     * PendingIntent. It is held for the life of the controller.
     */
    private Context context;

    public ThemeNotificationController(Context context) {
        this.context = context;
    }

    /**
     * Returns as soon as the store request is issued. Any notification appears later, from the
     * nested callbacks.
     */
    public void checkInstalledTheme() {
        if (DEBUG) {
            DebugLog.log("ThemeNotificationController", "\u5f00\u59cb\u68c0\u67e5\u662f\u5426\u5b89\u88c5\u4e3b\u9898...");
        }
        // Written as true before anything else, so the flag is recorded even when a theme is
        // already installed or a later network step fails.
        saveCheckStatus(true);

        if (KeyboardPackageManager.getInstance().hasInstalledTheme()) {  //如果已经安装主题了，则不显示了
            if (DEBUG) {
                DebugLog.log("ThemeNotificationController", "\u5f53\u524d\u5df2\u7ecf\u5b89\u88c5\u4e3b\u9898\uff0c\u4efb\u52a1\u7ed3\u675f");
            }
            return;
        }

        // The store must be initialised with a context before loadFeaturedApp is called.
        StorePluginManager.getInstance().init(context);//初始化商店
        // Failures here and in the image request are only logged. Nothing retries, and the saved
        // check status stays true.
        StorePluginManager.getInstance().loadFeaturedApp(new ThemeResponseListener<AppInfoBean>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (DEBUG) {
                    DebugLog.log("ThemeNotificationController", "\u83b7\u53d6\u4e3b\u9898\u57fa\u672c\u4fe1\u606f\u5931\u8d25");
                }
            }

            @Override
            public void onResponse(AppInfoBean appInfoBean) {
                // A null bean is treated the same as a failed request.
                if (appInfoBean == null) {
                    if (DEBUG) {
                        DebugLog.log("ThemeNotificationController", "\u83b7\u53d6\u4e3b\u9898\u57fa\u672c\u4fe1\u606f\u5931\u8d25");
                    }
                    return;
                }

                String icon = appInfoBean.getIcon();
                final String packageName = appInfoBean.getPackageName();
                // The icon must be an absolute URL starting with "http" (this also admits
                // "https"), and a package name is required for the broadcast extras. Otherwise the
                // flow stops quietly.
                if (icon == null || !icon.startsWith("http") || packageName == null) {
                    if (DEBUG) {
                        DebugLog.log("ThemeNotificationController", "\u83b7\u53d6\u4e3b\u9898\u57fa\u672c\u4fe1\u606f\u5931\u8d25");
                    }
                    return;
                }
                // Passed as both the maximum width and the maximum height, so Volley's
                // ImageRequest scales the decoded bitmap to fit inside a square of this size.
                int sizeWH = ScreenUtil.dpToPx(40.0F);
                //显示主题通知
                ImageRequest request = new ImageRequest(icon, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        handleBitmap(bitmap);
                    }

                    // A null bitmap is logged and dropped, so no notification is posted without an
                    // icon.
                    public void handleBitmap(Bitmap bitmap) {
                        if (bitmap != null) {
                            showNotification(bitmap, packageName);
                        } else {
                            if (DEBUG) {
                                DebugLog.log("ThemeNotificationController", "\u4e3b\u9898\u56fe\u7247\u83b7\u53d6\u5931\u8d25\uff0c\u4e0d\u5c55\u793a");
                            }
                        }
                    }
                }, sizeWH, sizeWH, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    // An image download or decode failure ends the flow without a notification.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (DEBUG) {
                            DebugLog.log("ThemeNotificationController", "\u4e3b\u9898\u56fe\u7247\u83b7\u53d6\u5931\u8d25\uff0c\u4e0d\u5c55\u793a");
                        }
                    }
                });

                // Nothing is fetched until the request is added to the shared StoreConfig queue.
                StoreConfig.getRequestQueue().add(request);

            }
        });
    }

    /**
     * Posts the notification unless, on API 23 and above, this app already has one showing.
     * getActiveNotifications exists only from API 23, which is why the call sits inside the
     * version check while the NewApi lint check is suppressed.
     */
    @SuppressLint("NewApi")
    private void showNotification(Bitmap bitmap, String themePackageName) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // Below API 23 the check is skipped, so this notification can appear next to others from
        // the same app.
        if (Build.VERSION.SDK_INT >= 23) { //android 6.0
            StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
            if (activeNotifications != null && activeNotifications.length > 0) {
                String packageName = context.getPackageName();
                for (StatusBarNotification statusBarNotification : activeNotifications) {
                    String notificationPackageName = statusBarNotification.getPackageName();
                    // Any active notification from this package, whatever its kind, cancels the
                    // post.
                    if (packageName.equals(notificationPackageName)) {
                        if (DEBUG) {
                            DebugLog.log("ThemeNotificationController", "\u6709\u5176\u5b83\u6b63\u5728\u663e\u793a\u7684\u8f93\u5165\u6cd5\u901a\u77e5\u680f\uff0c\u4e0d\u5c55\u793a");
                        }
                        return;
                    }
                }
            }
        } else {
            if (DEBUG) {
                DebugLog.log("ThemeNotificationController", "\u5b89\u5353\u7248\u672c\u4f4e\u4e8e23\uff0c\u4e0d\u5224\u65ad\u662f\u5426\u6709\u5176\u5b83\u6b63\u5728\u5c55\u793a\u7684\u901a\u77e5");
            }
        }

        // Only the left image is filled in here; any other content comes from the layout itself.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout
                .notification_rec_theme_content);

        remoteViews.setImageViewBitmap(R.id.notification_left_image, bitmap);

        // 创建意图
        Intent intent = new Intent(ThemeNotificationController.Action.THEME);
        // Command type 1, the host package and the featured theme package travel with the
        // broadcast, so its receiver can act on them.
        intent.putExtra("COMMAND_TYPE", ThemeType.THEME_TITLE);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("THEME_PACKAGE_NAME", themePackageName);

        // Current milliseconds cast to int keeps only the low 32 bits, so the value wraps and can
        // be negative. For example, 5,000,000,000 ms becomes 705,032,704. The same value serves as
        // the PendingIntent request code and the notification id, so successive posts normally get
        // separate ids and separate intents.
        int requestCode = Long.valueOf(System.currentTimeMillis()).intValue();
        // The builder comes from NotificationChannels with "Themes" as the channel argument.
        NotificationCompat.Builder builder = NotificationChannels.createBuilder(context, "Themes");
        // Auto-cancel removes the notification when tapped, and the tap fires the broadcast
        // instead of starting an activity.
        builder.setSmallIcon(R.drawable.icon)
                .setContent(remoteViews)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getBroadcast(context, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.build();
        // Assigning defaults after build replaces whatever defaults the builder set, leaving only
        // the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;

        // Posted under the same int used as the request code.
        manager.notify(requestCode, notification);
        // Reached only after a successful post, so the event counts notifications actually shown.
        StatisticsManager2.getInstance().uploadEvent("bar_f000", 2);

        if (DEBUG) {
            DebugLog.log("ThemeNotificationController", "\u5df2\u5c55\u793a\u901a\u77e5\u680f\u4e3b\u9898");
        }

    }

    /**
     * The only shown caller passes true.
     */
    private void saveCheckStatus(boolean value) {
        GeneralPreferences.getInstance().setBooleanSafe("theme_check_status", value);
    }

    //----------------------[private]--------------------

    private static class Action {

        /**
         * The broadcast reaches only receivers registered for this exact action string.
         */
        public static final String THEME = "com.nordelor.keyboard.theme" + ".ThemeNotificationReceiver";
    }

    private static class ThemeType {

        /**
         * Sent as the COMMAND_TYPE extra.
         */
        public static final int THEME_TITLE = 1;

    }

}
