/*
 * Checks the key sound player against a sound set laid out on disk like a downloaded one. The test
 * creates the set's four empty files, stores volume 0.5 and sound on in the default preferences,
 * loads them, selects the set and plays the space key. Robolectric's sound pool must record
 * space.wav at volume 0.5. Once the ringer is made silent and the change broadcast is delivered,
 * the same key must play nothing.
 */
package com.nordelor.keyboard.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Job: the chosen key sound set (a downloaded one) plays the key's own sound at the chosen
 * volume, and nothing plays while the ringer is silent.
 */
@RunWith(RobolectricTestRunner.class)
public class KeySoundPlayerTest {

    @Test
    public void downloadedSetPlaysAtTheChosenVolumeAndFollowsTheRinger() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder name takes the first and last fields of the setting passed to setSoundSetting
        // below.
        File dir = new File(SoundStorePaths.Dirs.KEY_SOUNDS + "Drum,com.example.drum");
        dir.mkdirs();
        for (String name : new String[]{"key.wav", "del.wav", "space.wav", "enter.wav"}) {
            // The files stay empty, because the checks read only the played paths.
            new FileOutputStream(new File(dir, name)).close();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("KeySound_Volume", 0.5F).putBoolean("KeySound", true).commit();

        KeySoundPlayer player = new KeySoundPlayer(context);
        player.loadSettings();
        player.setSoundSetting("Drum,localresources,com.example.drum");
        // 32 is the character code of space, so space.wav is expected to play.
        player.playKeySound(32);

        Field pool = KeySoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool shadow = shadowOf((android.media.SoundPool) pool.get(player));
        String space = new File(dir, "space.wav").getPath();
        assertTrue(shadow.wasPathPlayed(space));
        assertEquals(0.5F, shadow.getPathPlaybacks(space).get(0).leftVolume, 0.001F);

        // Clearing the record makes the second check see only plays that happen after the ringer
        // change.
        shadow.clearPlayed();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        context.sendBroadcast(new android.content.Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Runs the main looper so the broadcast reaches its receivers before the next play.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        player.playKeySound(32);
        assertTrue(!shadow.wasPathPlayed(space));
    }
}
