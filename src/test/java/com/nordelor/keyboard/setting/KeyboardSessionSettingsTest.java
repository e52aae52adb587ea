/*
 * Builds a KeyboardSession over a stub host that supplies only a context and checks that its
 * settings follow shared preferences written after creation. ShowSuggest is written to the default
 * preferences and must turn prediction off with no call to the session. KeySoundType is written
 * through ThemeSettings under "theme_phone", and both the listener and the accessory's soundType
 * must receive the value in a changed form.
 */
package com.nordelor.keyboard.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.KeyboardHost;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.theme.ThemeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: a preference changed while the keyboard runs reaches its settings: one written directly
 * (ShowSuggest) and one written through the ThemeSettings store as the key tone page does
 * (KeySoundType, handed to the sound listener normalised).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSessionSettingsTest {

    @Test
    public void changedPreferencesReachTheRunningKeyboard() {
        final Context context = RuntimeEnvironment.getApplication();
        // Only getContext returns something; the other members return null or false.
        KeyboardSession session = new KeyboardSession(new KeyboardHost() {
            public Context getContext() { return context; }
            public boolean isDestroyed() { return false; }
            public KeyboardSession getHost() { return null; }
            public CandidateParent getCandidateParent() { return null; }
            public KeyboardViewController getKeyboardController() { return null; }
        });
        KeyboardSettings settings = session.getKeyboardSettings();
        // Prediction is on before any preference is written, so the next check shows the write
        // alone turned it off.
        assertTrue(settings.isPredictionEnabled());

        // commit rather than apply: the write is complete when the next line reads the setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ShowSuggest", false).commit();
        assertFalse(settings.isPredictionEnabled());

        // A one-element array lets the anonymous listener store a value that the test can read
        // afterwards.
        final String[] heard = new String[1];
        AccessorySettings accessory = session.obtainAccessorySettings(new AccessorySettings.SoundTypeListener() {
            public void onSoundTypeChanged(String soundType) { heard[0] = soundType; }
        });
        ThemeSettings.putString(context, "KeySoundType", "theme_phone", "Click");
        // Worked example: the bare name "Click" is written, and it comes back with a comma and a
        // package suffix appended.
        assertEquals("Click,com.coolkeyboard.emoji", heard[0]);
        assertEquals("Click,com.coolkeyboard.emoji", accessory.soundType);
    }
}
