package com.nordelor.keyboard.preferences.view;

import android.content.Context;

import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.preferences.KeySoundPlayer;
import com.lezhuan.luckykeyboard.R;

/**
 * Plays key sounds outside the keyboard (the key-effect page's preview, the key tone store): the
 * built-in and downloaded ("localresources") sound sets, through one shared player.
 */
public class KeySoundManager {

    private static KeySoundManager instance;

    private final Context context;
    private final KeySoundPlayer player;

    public static synchronized KeySoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeySoundManager(context.getApplicationContext());
        }
        return instance;
    }

    private KeySoundManager(Context context) {
        this.context = context;
        this.player = new KeySoundPlayer(context);
    }

    /**
     * Loads a sound set: a built-in set by name, or a whole "name,localresources,..." value.
     */
    public synchronized void loadSound(String sound) {
        player.onSoundTypeChanged(sound);
    }

    /**
     * Loads the sound set that the settings choose ("KeySoundType").
     */
    public synchronized void loadSounds() {
        String value = AppPreferences.getInstance().getStringOrDefault("KeySoundType",
                context.getResources().getString(R.string.KEY_DEFAULT_KeySoundType));
        player.onSoundTypeChanged(value);
    }

    public synchronized void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * Plays the letter-key sound of a sound set (loading it first when another one is loaded).
     */
    public synchronized void playKeySound(String sound) {
        player.onSoundTypeChanged(sound);
        player.enableSound();
        player.playKeySound('a');
    }
}
