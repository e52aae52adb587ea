/*
 * Plays key-press sounds and vibration for the keyboard. A sound setting string arrives through
 * onSoundTypeChanged, which normalises it and picks a source: system key-press effects, a set
 * listed in an XML resource and loaded from assets, a downloaded folder on storage, or an outside
 * package played by KeySoundPlayerPackage. loadSounds fills a SoundPool with four samples, for
 * ordinary, delete, space and enter keys. playKeySound maps each key code to one of those four and
 * plays it at the stored volume times the set's multiplier. loadSettings reads the on/off
 * switches, volume and vibration length from ThemeSettings.
 */
package com.nordelor.keyboard.preferences;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;

import com.nordelor.keyboard.setting.AccessorySettings.SoundTypeListener;
import com.nordelor.keyboard.soundplugin.KeySoundPlayerPackage;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeySoundPlayer implements SoundTypeListener {

    Vibrator vibrator = null;

    private boolean vibrateEnabled = true; // 是否打开振动

    private boolean soundEnabled = true;

    /**
     * Playback volume for both the system effect and the SoundPool. loadSettings replaces this
     * start value with the stored one.
     */
    private float volume = 0.1f;
    private int vibrateDuration = 20; // ms

    private SoundPool soundPool = null;
    /**
     * SoundPool sample ids for the four key classes. They keep these start values until loadSounds
     * overwrites them with real loads.
     */
    private int keySoundId = 2;
    private int delSoundId = 3;
    private int spaceSoundId = 4;
    private int enterSoundId = 5;
    private int sectorSoundId;
    private float volumeMultiplier = 1.0f;
    /**
     * While true, playKeySound uses AudioManager's built-in key-press effects instead of the
     * SoundPool samples.
     */
    private boolean useDefaultSound = true;

    AudioManager audioManager;
    boolean isNotSilent;

    private String soundSetting;

    Context context;

    public KeySoundPlayer(Context context) {
        this.context = context;
    }

    public void loadSettings() {
        vibrateEnabled = ThemeSettings.getBoolean(context, "KeyVibration", context.getResources().getBoolean(R.bool.update_KEY_DEFAULT_KeyVibration), "other");
        volume = ThemeSettings.getFloat(context, "KeySound_Volume", 0.10f);
        vibrateDuration = ThemeSettings.getInt(context, "KeyVibration_Volume", context.getResources().getInteger(R.integer.default_vibrate_duration));
        soundEnabled = ThemeSettings.getBoolean(context, "KeySound", context.getResources().getBoolean(R.bool.KEY_DEFAULT_KeySound), "other");
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void enableSound() {
        soundEnabled = true;
    }

    /**
     * 解析皮肤中的按键声音配置
     * 解析皮肤中的按键声音配置的时候，是系统自带的方式，assets内，还是第三方方式
     * <p/>
     * com.coolkeyboard.emoji 为默认
     *
     * @param keySound 格式 文件名,所属包名
     */

    private void parseSoundSetting(String keySound) {
        // keySound is split on commas. One part, or the built-in package id, means an XML-listed
        // set loaded by its first part. "localresources" passes the whole string on as a
        // downloaded set, for example "Rain,localresources,pack1". Any other package is handed to
        // KeySoundPlayerPackage. The length check comes first so sounds[1] is never read from a
        // one-part string.
        String[] sounds = keySound.split(",");
        if (sounds.length == 1 || "com.coolkeyboard.emoji".equals(sounds[1]) || "localresources".equals(sounds[1])) {
            if (sounds.length == 1 || "com.coolkeyboard.emoji".equals(sounds[1])) {// 皮肤自带
                loadSounds(context, sounds[0], false);
            } else {
                loadSounds(context, keySound, true);
            }
        } else { // 第三方方式
            KeySoundPlayerPackage soundPlayer = KeySoundPlayerPackage.forPackage(context, sounds[1]);
            soundPlayer.loadSoundSet(sounds[0]);
        }
    }

    /**
     * 重新加载audioManager
     */
    private void updateRingerState() {
        // The AudioManager is looked up once and kept; only the ringer flag is refreshed on later
        // calls.
        if (audioManager == null) {
            if (context != null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
        }
        if (audioManager != null) {
            isNotSilent = (audioManager.getRingerMode() != 2);
        }
    }

    public void playKeySound(int primaryCodeForSound) {
        if (!soundEnabled) {
            return;
        }
        // Assumes onSoundTypeChanged has already run; a null soundSetting makes this split throw.
        String[] keySounds = soundSetting.split(",");
        // Uses the same source test as parseSoundSetting: built-in and downloaded sets play here,
        // and other packages delegate to their own player.
        if (keySounds.length == 1 || "com.coolkeyboard.emoji".equals(keySounds[1]) || "localresources".equals(keySounds[1])) {

            if (audioManager == null) {
                updateRingerState();
            }
            // Sound plays only in normal ringer mode, so silent and vibrate modes mute key sounds
            // on this path.
            if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (useDefaultSound) {
                    int soundEffect = AudioManager.FX_KEYPRESS_STANDARD;
                    // Codes -147 and -5 take the delete effect and newline takes the return
                    // effect. Code -148 and the space character take the spacebar effect, and
                    // every other code the standard one. The SoundPool branch below uses the same
                    // mapping.
                    switch (primaryCodeForSound) {
                        case -147:
                        case -5:
                            soundEffect = AudioManager.FX_KEYPRESS_DELETE;
                            break;
                        case '\n':
                            soundEffect = AudioManager.FX_KEYPRESS_RETURN;
                            break;
                        case -148:
                        case ' ':
                            soundEffect = AudioManager.FX_KEYPRESS_SPACEBAR;
                            break;
                        default:
                            soundEffect = AudioManager.FX_KEYPRESS_STANDARD;
                            break;
                    }
                    audioManager.playSoundEffect(soundEffect, volume);
                } else {
                    int soundId = keySoundId;
                    switch (primaryCodeForSound) {
                        case -147:
                        case -5:
                            soundId = delSoundId;
                            break;
                        case '\n':
                            soundId = enterSoundId;
                            break;
                        case -148:
                        case ' ':
                            soundId = spaceSoundId;
                            break;
                        default:
                            soundId = keySoundId;
                            break;
                    }
                    // Both channels use volume times the set multiplier, for example 0.1 × 1.5 =
                    // 0.15. The call uses priority 1, no loop and normal rate.
                    soundPool.play(soundId, volume * volumeMultiplier, volume * volumeMultiplier, 1, 0, 1);
                }
            }
        } else { // 其他SDK皮肤包方式
            // The package player gets the current volume before each play, so volume changes take
            // effect without reloading.
            KeySoundPlayerPackage sdkSoundPlayer = KeySoundPlayerPackage.forPackage(context, keySounds[1]);
            sdkSoundPlayer.setVolume(getVolume());
            sdkSoundPlayer.playKeySound(primaryCodeForSound);
        }
    }

    /**
     * 释放 soundpool 资源
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public final boolean loadSounds(Context ctx, String soundName, boolean isForegroundSound) {

        // Any earlier pool is released first, so each call replaces the loaded set. For "Default"
        // no pool is kept and the system effects are used.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if ("Default".equals(soundName)) {
            useDefaultSound = true;
            return true;
        }

        // With maxStreams 1, a new key sound stops the one still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        if (soundPool != null) {
            sectorSoundId = soundPool.load(ctx, R.raw.sector, 1);
        } else {
            return false;
        }

        // A null result means no matching set. It falls back to the system effects and reports
        // false.
        KeySoundPlayer.SoundSet ss = getSoundPack(ctx, soundName, isForegroundSound);
        if (ss != null) {
            if (isForegroundSound) {
                String[] sounds = soundName.split(",");
                // Expects soundName in the form "name,localresources,folder"; with fewer than
                // three parts, sounds[2] throws. The folder is KEY_SOUNDS + "name,folder/".
                StringBuilder soundDir = new StringBuilder(SoundStorePaths.Dirs.KEY_SOUNDS).append(sounds[0]).append(",").append(sounds[2]).append(File.separator);
                keySoundId = soundPool.load(soundDir.toString() + ss.keyFile, 1);
                delSoundId = soundPool.load(soundDir.toString() + ss.delFile, 1);
                enterSoundId = soundPool.load(soundDir.toString() + ss.enterFile, 1);
                spaceSoundId = soundPool.load(soundDir.toString() + ss.spaceFile, 1);
                volumeMultiplier = ss.volumeMultiplier;
                useDefaultSound = false;

                return true;
            }
            // Built-in sets are loaded from the assets KeySounds folder using the file names from
            // the XML entry, and each descriptor is closed right after its load. An IOException
            // keeps the ids loaded so far, leaves useDefaultSound unchanged and still returns
            // true.
            AssetManager am = ctx.getAssets();
            try {
                AssetFileDescriptor descriptor = am.openFd("KeySounds/" + ss.keyFile);
                this.keySoundId = soundPool.load(descriptor, 1);
                descriptor.close();

                descriptor = am.openFd("KeySounds/" + ss.delFile);
                this.delSoundId = soundPool.load(descriptor, 1);
                descriptor.close();

                descriptor = am.openFd("KeySounds/" + ss.enterFile);
                this.enterSoundId = soundPool.load(descriptor, 1);
                descriptor.close();

                descriptor = am.openFd("KeySounds/" + ss.spaceFile);
                this.spaceSoundId = soundPool.load(descriptor, 1);
                descriptor.close();

                this.volumeMultiplier = ss.volumeMultiplier;
                useDefaultSound = false;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            useDefaultSound = true;
            return false;
        }
    }

    public static SoundSet getSoundPack(Context ctx, String soundName, boolean isForegroundSound) {
        // Finds the four file names of a sound set. Downloaded sets come from a scan of the
        // KEY_SOUNDS folder. "Default" yields a set with only its name, and other names are looked
        // up by id in the key_sound XML resource. Null means no match or an error.
        boolean result = false;
        if (isForegroundSound) {
            try {
                SoundSet ss = new SoundSet();
                ss.name = soundName;
                ss.volumeMultiplier = Float.parseFloat("1");
                // A missing sounds folder is created, so a first run finds no set and returns
                // null.
                File f = new File(SoundStorePaths.Dirs.KEY_SOUNDS);
                if (!f.exists()) {
                    f.mkdirs();
                    f.createNewFile();
                }
                if (f.isDirectory()) {
                    String[] files = f.list();
                    for (int i = 0; i < files.length; i++) {
                        // The first subfolder whose name before its first comma is a prefix of
                        // soundName is used. For example, folder "Rain,pack1" gives "Rain", which
                        // matches "Rain,localresources,pack1".
                        if (soundName.startsWith(files[i].split(",")[0])) {
                            File fp = new File(SoundStorePaths.Dirs.KEY_SOUNDS + files[i] + File.separator);
                            if (fp.isDirectory()) {
                                String[] fl = fp.list();
                                for (int j = 0; j < fl.length; j++) {
                                    // Files are sorted by name substrings checked in the order
                                    // key, del, space, enter, so a name holding both "key" and
                                    // "del" counts as the key file. When several files fit one
                                    // role, the last one listed wins.
                                    if (fl[j].contains("key")) {
                                        ss.keyFile = fl[j];
                                    } else if (fl[j].contains("del")) {
                                        ss.delFile = fl[j];
                                    } else if (fl[j].contains("space")) {
                                        ss.spaceFile = fl[j];
                                    } else if (fl[j].contains("enter")) {
                                        ss.enterFile = fl[j];
                                    }
                                }
                                result = true;
                                break;
                            }
                        } else {
                            continue;
                        }
                    }

                }

                if (result) {
                    return ss;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (TextUtils.equals(soundName, "Default")) {
            SoundSet ss = new SoundSet();
            ss.name = "Default";
            return ss;
        }
        XmlResourceParser xmlResourceParser = ctx.getResources().getXml(R.xml.key_sound);
        if (xmlResourceParser == null) {
            return null;
        }

        try {
            int eventType;
            // Walks the XML events to the first sound start tag whose id equals soundName. From
            // that tag, multi gives the volume multiplier and del, return, standard and spacebar
            // give the file names.
            do {
                eventType = xmlResourceParser.next();
                if (TextUtils.equals(xmlResourceParser.getName(), "sound") && eventType == XmlPullParser.START_TAG
                        && TextUtils.equals(xmlResourceParser.getAttributeValue(null, "id"), soundName)) {

                    SoundSet ss = new SoundSet();
                    ss.name = soundName;
                    ss.volumeMultiplier = Float.parseFloat(xmlResourceParser.getAttributeValue(null, "multi"));
                    ss.delFile = xmlResourceParser.getAttributeValue(null, "del");
                    ss.enterFile = xmlResourceParser.getAttributeValue(null, "return");
                    ss.keyFile = xmlResourceParser.getAttributeValue(null, "standard");
                    ss.spaceFile = xmlResourceParser.getAttributeValue(null, "spacebar");

                    xmlResourceParser.close();
                    return ss;
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on no match or after a parse error; the parser is closed before null is
        // returned.
        xmlResourceParser.close();

        return null;
    }

    public static final class SoundSet {
        public String name;
        public float volumeMultiplier;
        public String keyFile;
        public String delFile;
        public String enterFile;
        public String spaceFile;
    }

    /**
     * Every key vibrates for vibrateDuration milliseconds, whatever keyCode is.
     */
    public void vibrate(int keyCode) {
        if (!vibrateEnabled) {
            return;
        }

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(vibrateDuration);
        }
    }

    @Override
    public void onSoundTypeChanged(String mKeySoundSetting) {
        // An unchanged setting returns early, so repeated notifications do not reload the sounds.
        // A setting with no comma gets the built-in package id appended, so "Default" is routed by
        // parseSoundSetting to loadSounds as a built-in set.
        if (mKeySoundSetting != null && mKeySoundSetting.equals(soundSetting)) {
            return;
        }
        soundSetting = mKeySoundSetting;
        if (!soundSetting.contains(",")) {
            soundSetting = soundSetting + ",com.coolkeyboard.emoji";
        }
        parseSoundSetting(soundSetting);
    }
}
