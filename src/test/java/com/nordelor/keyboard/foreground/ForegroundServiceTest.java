/*
 * Checks the buttons of ForegroundService's notification. The service is built from the start
 * intent the Application issued, and its notification receiver must be registered behind the app's
 * own permission. The notification's layout is inflated into real views so each button can be
 * clicked, and its effect is checked on Wi-Fi, the flashlight and the activity started.
 */
package com.nordelor.keyboard.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.new_store.ui.main.MainActivity;
import com.nordelor.keyboard.ramclear.RamCleanActivity;
import com.nordelor.keyboard.tools.flashlight.FlashlightManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

/** The persistent notification that the Application starts: its quick clean, Wi-Fi, flashlight and open-app buttons. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void notificationButtonsAct() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers one camera that reports a flash, so the flashlight button has a torch to
        // switch on.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);

        Intent start = null;
        // Drains every service start recorded so far, keeping the last one aimed at
        // ForegroundService.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (ForegroundService.class.getName().equals(started.getComponent().getClassName())) {
                start = started;
            }
        }
        assertNotNull("the Application starts the service", start);
        // Runs onCreate and then onStartCommand with no flags and start id 1, as the system would
        // after the recorded start.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1).get();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof ForegroundNotifyReceiver) {
                // the buttons' actions are plain strings: only the app itself may send them
                assertEquals(app.getPackageName() + ".permission.NOTIFY_ACTION", registered.broadcastPermission);
            }
        }
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Applying the RemoteViews builds an ordinary view tree from the notification's layout, on
        // which performClick can be called.
        View buttons = notification.contentView.apply(app, new FrameLayout(app));

        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi's starting state is read first, so the check holds whichever way the shadow
        // begins.
        boolean wifiOn = wifi.isWifiEnabled();
        click(buttons, R.id.iv_wifi);
        assertEquals(!wifiOn, wifi.isWifiEnabled());

        click(buttons, R.id.iv_flashlight);
        assertTrue(FlashlightManager.getInstance(app).isOn());

        click(buttons, R.id.iv_accelerate);
        // getNextStartedActivity removes what it returns, so each assertion sees only the activity
        // its own click started.
        assertEquals(RamCleanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(buttons, R.id.iv_setting);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on a button of the notification, a second after the last one. */
    private static void click(View buttons, int id) {
        // Moves the main looper's clock on by one second before the tap, then runs whatever the
        // tap posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        buttons.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
