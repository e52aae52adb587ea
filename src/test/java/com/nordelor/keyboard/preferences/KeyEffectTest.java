/*
 * Drives the key-effect settings page under Robolectric and checks that moving its volume and
 * vibration seek bars both plays a preview and updates the AccessorySettings held by a live
 * KeyboardSession. The test first lays out empty sound files for a downloaded set and stores that
 * set as the chosen sound type, so the preview has paths to play. The session and its accessory
 * settings are created before the page is built. drag imitates a whole finger gesture and drains
 * the main looper, and soundPool reads the shadowed SoundPool out of the sound manager by
 * reflection.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.widget.SeekBar;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.KeyboardHost;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.preferences.view.KeySoundManager;
import com.nordelor.keyboard.setting.AccessorySettings;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.theme.ThemeSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

/** Key effect: with a downloaded sound set chosen, dragging the volume previews it and the keyboard takes the volume; dragging the vibration vibrates and is kept. */
@RunWith(RobolectricTestRunner.class)
public class KeyEffectTest {

    private KeyboardSession session;

    @Test
    public void volumeAndVibrationArePreviewedAndReachTheKeyboard() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The directory name is the set's name, a comma, then its package. The four files are
        // created empty: the shadowed SoundPool records the paths it plays rather than decoding
        // them, so they only need to exist.
        File dir = new File(SoundStorePaths.Dirs.KEY_SOUNDS + "Drum,com.example.drum");
        dir.mkdirs();
        for (String name : new String[]{"key.wav", "del.wav", "space.wav", "enter.wav"}) {
            new FileOutputStream(new File(dir, name)).close();
        }
        // the sound type, as the key tone page stores the set the user picks
        ThemeSettings.putString(app, "KeySoundType", "theme_phone", "Drum,localresources,com.example.drum");
        // Only getContext returns something real; every other member returns null or false, so
        // this session runs with no view controller and no candidate area.
        session = new KeyboardSession(new KeyboardHost() {
            public Context getContext() { return app; }
            public boolean isDestroyed() { return false; }
            public KeyboardSession getHost() { return null; }
            public CandidateParent getCandidateParent() { return null; }
            public KeyboardViewController getKeyboardController() { return null; }
        });
        // No sound-type listener is passed, so the test reads the accessory's fields directly.
        AccessorySettings accessory = session.obtainAccessorySettings(null);

        KeyboardSettingKeyEffectActivity page = Robolectric.buildActivity(KeyboardSettingKeyEffectActivity.class).setup().get();
        drag((SeekBar) page.findViewById(R.id.setting_keyeffect_volumesize).findViewById(R.id.seekbar_progressbar), 40);
        ShadowSoundPool pool = shadowOf(soundPool());
        String key = new File(dir, "key.wav").getPath();
        assertTrue(pool.wasPathPlayed(key));
        // Progress 40 is expected as volume 0.4 in two places: the left channel of the first
        // preview playback of key.wav, and the keyboard's keySoundVolume.
        assertEquals(0.4F, pool.getPathPlaybacks(key).get(0).leftVolume, 0.001F);
        assertEquals(0.4F, accessory.keySoundVolume, 0.001F);

        drag((SeekBar) page.findViewById(R.id.setting_keyeffect_vibratesize).findViewById(R.id.seekbar_progressbar), 30);
        // The shadowed Vibrator reports the duration of the last vibration, so progress 30 must
        // become a 30 ms preview and be stored unchanged as vibrateVolume.
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(30, accessory.vibrateVolume);
    }

    /**
     * setProgress is wrapped in the start and stop tracking callbacks as a real drag would deliver
     * them, so page code that reacts to any of the three runs. Idling the main looper afterwards
     * runs whatever the page posted.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the private field player from the KeySoundManager singleton, then that object's
     * soundPool field. Renaming either field makes getDeclaredField throw NoSuchFieldException and
     * fails the test.
     */
    private static SoundPool soundPool() throws Exception {
        Field player = KeySoundManager.class.getDeclaredField("player");
        player.setAccessible(true);
        Field pool = KeySoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(player.get(KeySoundManager.getInstance(RuntimeEnvironment.getApplication())));
    }
}
