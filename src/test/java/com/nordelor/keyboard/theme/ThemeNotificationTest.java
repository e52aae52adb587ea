/*
 * Checks that starting the package manager with the theme check cleared makes the app ask a local
 * stub store for its featured theme and post exactly one notification for it. The test builds a
 * temporary store root holding one icon image, serves it from the stub server, registers one app
 * entry and points the store URL preference at the server before initialization starts. It then
 * pumps the main looper until a notification shows or fifteen seconds pass. Finally it checks the
 * requests the server logged, the package carried by the tap intent and that the check flag ended
 * up set.
 */
package com.nordelor.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Job: at the app's first start, a user with no theme installed is offered the store's featured
 * theme in a notification showing its icon; a tap on it broadcasts the theme's package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ThemeNotificationTest {
    /**
     * Kept as a field so tearDown can stop the server the test started.
     */
    private StoreServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userWithoutThemeIsOfferedTheFeaturedTheme() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("store").toFile();
        new File(root, "icon").mkdirs();
        // A 4 by 4 RGB PNG written at the path the later assertion expects the app to fetch from
        // the server.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(root, "icon/71.png"));
        server = new StoreServer(root).start();
        // The 206 is what the first request must carry as pageId, and 71 names the icon file
        // created above.
        server.putApp(206, 71, "com.coolkeyboard.theme.blue", "Blue", "blue.zip");
        // commit writes synchronously, so the stub server's address is in the preferences before
        // init reads the store URL.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();
        // The first start: the application checks once per install.
        GeneralPreferences.getInstance().setBooleanSafe("theme_check_status", false);
        // The notification may not be posted by the time init returns, so the loop below waits for
        // it.
        KeyboardPackageManager.getInstance().init(context, true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Each pass runs the tasks queued on the main looper, yields to other threads and re-reads
        // the posted notifications, until one appears or the 15000 ms deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
            shown = shadowOf(manager).getAllNotifications();
        }
        assertEquals(1, shown.size());
        // Only the first logged request is checked for the page id; the icon request may come at
        // any later position.
        assertTrue(server.requests().get(0).contains("pageId=206"));
        assertTrue(server.requests().contains("/icon/71.png"));
        // The shadow of the content PendingIntent gives back the intent it wraps, so the tap is
        // checked without sending it.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("com.coolkeyboard.theme.blue", tap.getStringExtra("THEME_PACKAGE_NAME"));
        // The flag, cleared before init, now reads true, so the check recorded itself.
        assertTrue(GeneralPreferences.getInstance().getBoolean("theme_check_status", false));
    }
}
