/*
 * Holds the keyboard's feedback settings (key vibration on or off and its duration, key sound on
 * or off, sound volume and sound type) in public fields that start with in-class defaults.
 * registerSettings binds five preference keys with this object as their listener, and
 * onValueChanged sends each key to the matching setter, which stores the value. Only a sound type
 * change is passed on, to an optional SoundTypeListener, after it is put into "name,package" form.
 */
package com.nordelor.keyboard.setting;

import android.content.Context;

import com.nordelor.keyboard.ui.PreferenceBinder;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

public class AccessorySettings implements PreferenceBinder.ValueListener {
    /**
     * True outside release builds; it only gates the log line in onValueChanged.
     */
    public static final boolean debugEnabled = !DebugLog.isRelease();
    public boolean keyVibration = true;
    public boolean keySound = true;
    public float keySoundVolume = 0.1F;
    public int vibrateVolume = 20;
    /**
     * Null until setSoundType runs, then always contains a comma.
     */
    public String soundType;
    private SoundTypeListener soundTypeListener;

    public AccessorySettings(Context context) {
    }

    public void registerSettings(PreferenceBinder binder) {
        binder.bindResourceDefault("KeyVibration", Boolean.class, R.bool.update_KEY_DEFAULT_KeyVibration, this, true);
        binder.bindResourceDefault("KeySound", Boolean.class, R.bool.KEY_DEFAULT_KeySound, this, true);
        // The default already has a package part, so setSoundType keeps it unchanged.
        binder.bindValue("KeySoundType", String.class, "Default,com.coolkeyboard.emoji", this, true);
        binder.bindValue("KeySound_Volume", Float.class, 0.1F, this, true);
        binder.bindResourceDefault("KeyVibration_Volume", Integer.class, R.integer.default_vibrate_duration, this, true);
    }

    public void setKeySoundVolume(float keySoundVolume) {
        this.keySoundVolume = keySoundVolume;
    }

    public void setVibrateVolume(int vibrateVolume) {
        this.vibrateVolume = vibrateVolume;
    }

    public void setKeyVibration(boolean keyVibration) {
        this.keyVibration = keyVibration;
    }

    public void setKeySound(boolean keySound) {
        this.keySound = keySound;
    }

    public void setSoundType(String soundType) {
        this.soundType = soundType;
        // A sound type without a package part falls back to the default package
        if (!this.soundType.contains(",")) {
            // For example "Piano" gains a comma and the default package, while any value that
            // already contains a comma is kept as is, whatever follows it.
            this.soundType = this.soundType + ",com.coolkeyboard.emoji";
        }

        // This setter has no fromUser flag, so the listener hears every sound type change,
        // including ones that did not come from the user.
        if (this.soundTypeListener != null) {
            this.soundTypeListener.onSoundTypeChanged(this.soundType);
        }

    }

    public void setSoundTypeListener(SoundTypeListener listener) {
        this.soundTypeListener = listener;
    }

    @Override
    public void onValueChanged(String key, Object value, boolean fromUser) {
        if ("KeyVibration".equals(key)) {
            this.setKeyVibration((Boolean) value);
        } else if ("KeySound".equals(key)) {
            this.setKeySound((Boolean) value);
        } else if ("KeySoundType".equals(key)) {
            this.setSoundType((String) value);
        } else if ("KeySound_Volume".equals(key)) {
            this.setKeySoundVolume(((Float) value));
        } else if ("KeyVibration_Volume".equals(key)) {
            this.setVibrateVolume((Integer) value);
        }

        // Runs for every key, including keys that matched no branch above.
        if (debugEnabled) {
            DebugLog.log("settingLoad", "AccessorySettings onSettingChanged key:" + key);
        }

    }

    public interface SoundTypeListener {
        void onSoundTypeChanged(String soundType);
    }
}
