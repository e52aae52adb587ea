/*
 * Follows a key tone from the store page into the keyboard's sound player. A zip of four
 * three-byte wav entries is served as item 55, Drum, on store page 330. The page for shop type 8
 * is polled until the Drum item shows, its banner is tapped, and the test polls until the key tone
 * manager reports that set as selected. A session over a minimal host then builds a player, reads
 * the chosen sound type through it, loads that set and plays a letter. Robolectric's sound pool
 * must have played the set's key.wav.
 */
package com.nordelor.keyboard.shop.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.KeyboardHost;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.shop.KeyToneManager;
import com.nordelor.keyboard.sound.KeySoundPlayer;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;
import com.nordelor.keyboard.stub.StoreServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The key tone page lists the store's key tones; tapping one downloads it and makes it the keyboard's key sound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class KeyToneShopTest {

    private StoreServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void keyTonePageListsTheStoresTonesAndTheDownloadedOneBecomesTheKeySound() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("keytones").toFile();
        // The four names are the files the set is expected to hold; their bytes are never
        // examined.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "drum_v1.zip")))) {
            for (String name : new String[]{"key.wav", "del.wav", "space.wav", "enter.wav"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[]{1, 2, 3});
                zip.closeEntry();
            }
        }
        server = new StoreServer(root).start();
        server.putStoreType(330, 8).putKeyTone(330, 55, "Drum", "drum_v1.zip");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(StoreConfig.PREF_SERVER, server.baseUrl()).commit();

        ActivityController<LocalAppDetailActivity> page = Robolectric.buildActivity(LocalAppDetailActivity.class,
                new Intent(context, LocalAppDetailActivity.class).putExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, 8))
                .setup();
        View drum = null;
        for (int i = 0; i < 6000 && drum == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // page_content may still be missing or empty early on; findTone gives null then, and
            // the loop tries again.
            drum = findTone(page.get().findViewById(R.id.page_content), "Drum");
        }
        assertNotNull("no key tone Drum", drum);
        // The first request must be the page request for page 330 with source type 8.
        assertEquals("/store/page?sourceType=8&count=1&page=1&pageId=330", server.requests().get(0));

        drum.findViewById(R.id.keytone_adapter_banner).performClick();
        // The setting the manager is expected to report holds the tone name in lower case, the
        // word localresources and the item id 55.
        String chosen = "drum,localresources,55";
        KeyToneManager tones = KeyToneManager.getInstance(context);
        for (int i = 0; i < 6000 && !chosen.equals(tones.getSelectedSound()); i++) {
            // Each round moves the clock 100 ms, so timed steps of the download and selection can
            // fall due; the real sleep gives the server time to respond.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(chosen, tones.getSelectedSound());
        // The page is paused, as leaving it would do, before the keyboard side reads the setting.
        page.pause();

        // Only getContext and isDestroyed give real answers; the other host members return null.
        KeyboardSession session = new KeyboardSession(new KeyboardHost() {
            public Context getContext() { return context; }
            public boolean isDestroyed() { return false; }
            public KeyboardSession getHost() { return null; }
            public CandidateParent getCandidateParent() { return null; }
            public KeyboardViewController getKeyboardController() { return null; }
        });
        // as the keyboard starts its sound player (KeyboardManager)
        KeySoundPlayer player = new KeySoundPlayer(context, session);
        // The sound type read through the session must be the same string the manager reported.
        String soundType = session.obtainAccessorySettings(player).soundType;
        assertEquals(chosen, soundType);
        player.loadSoundSet(soundType);
        player.playKeySound('a');
        Field pool = KeySoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // The set's folder under KEY_SOUNDS takes the first and last fields of the setting, here
        // drum,55; the letter 'a' is expected to play key.wav from it.
        String key = SoundStorePaths.Dirs.KEY_SOUNDS + "drum,55" + File.separator + "key.wav";
        assertTrue(shadowOf((SoundPool) pool.get(player)).wasPathPlayed(key));
    }

    /** The key tone item (its root, holding the banner) labelled title. */
    private static View findTone(View view, String title) {
        // Covers the null that findViewById gives while page_content does not exist yet.
        if (view == null) {
            return null;
        }
        TextView label = (TextView) view.findViewById(R.id.keytone_adapter_label);
        // findViewById also searches descendants, so an ancestor would find a label as well; the
        // parent check accepts only the view that holds the label directly, which is the item
        // root.
        if (label != null && label.getParent() == view && title.equals(label.getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTone(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
