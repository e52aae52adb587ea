/*
 * Activates the app, serves a built emojione plugin package from a loopback server, and stores the
 * server's base URL under the emoji server key so the style page downloads from it. Clicking the
 * EmojiOne row starts the download. The test polls until the row's in-use layout is visible and
 * checks that the server saw the package path. After the page is paused, the saved emoji style
 * must be style_emojione.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.ActivateController;
import com.nordelor.keyboard.frame.zip.PluginPackages;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.stubs.server.LoopbackFileServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Emoji style: EmojiOne is downloaded from the emoji server, becomes the chosen style, and the keyboard's emoji panels read it. */
@RunWith(RobolectricTestRunner.class)
public class EmojiStyleTest {

    /**
     * Created inside the test, so stopServer checks for null in case the test failed before
     * creating it.
     */
    private LoopbackFileServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadedStyleIsChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivateController.activate(app);
        server = new LoopbackFileServer();
        server.serve("/zRpV87KD.coolemoji", PluginPackages.build("com.coolkeyboard.plugin.emojione", null));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(KeyboardSettingEmojiStyleActivity.EMOJI_SERVER_KEY, server.baseUrl()).commit();

        ActivityController<KeyboardSettingEmojiStyleActivity> controller =
                Robolectric.buildActivity(KeyboardSettingEmojiStyleActivity.class).setup();
        View emojiOne = controller.get().findViewById(R.id.emoji_one);
        emojiOne.performClick();
        View inUse = emojiOne.findViewById(R.id.list_item_emoji_use_layout);
        // At most 500 rounds of 10 ms, about five seconds. Each round lets the download thread
        // run, then idles the main looper to deliver its result.
        for (int i = 0; i < 500 && inUse.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10); // the download runs on the download manager's thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, inUse.getVisibility());
        // The server's request list is the assertion message, so a failure shows which paths were
        // asked for.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/zRpV87KD.coolemoji"));
        // The page is paused before the style is read; the assertion expects the choice to be
        // saved by then.
        controller.pause();
        assertEquals("style_emojione", PreferenceHelper.getEmojiStyle(app, null));
    }
}
