/*
 * Plays key-press sounds and vibration for the keyboard, following AccessorySettings taken from a
 * KeyboardSession or built locally and filled by loadSettings. onSoundTypeChanged, the settings
 * listener callback, runs loadSoundSet. For bundled or downloaded sets, loadSoundSet fills a
 * SoundPool through applySoundSet; for any other source it hands the work to a
 * KeySoundPlayerPackage. playKeySound parses the same sound type string to choose between system
 * keypress effects, the pool's samples and the package player. A ringer-mode receiver keeps the
 * silent flag current until release unregisters it.
 */
package com.nordelor.keyboard.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Xml;

import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.res.StyleableIds;
import com.nordelor.keyboard.setting.AccessorySettings;
import com.nordelor.keyboard.soundplugin.KeySoundPlayerPackage;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class KeySoundPlayer implements AccessorySettings.SoundTypeListener {
    /**
     * If the system ring mode is set to normal mode. That's to say, neither
     * silent mode nor vibrate mode, keep normal sound playing.
     */
    boolean silent;

    /**
     * Fetched lazily by vibrate and then reused.
     */
    Vibrator vibrator = null;

    /**
     * Fetched lazily by updateSilentMode; playKeySound triggers that fetch while it is still null.
     */
    AudioManager am;

    AccessorySettings accessorySettings;

    Context context;

    /**
     * Pool id of the R.raw.sector sample, which playDefaultSound plays; applySoundSet loads it
     * into every new pool.
     */
    private int defaultSoundId;
    private SoundPool soundPool = null;
    /**
     * Pool ids for the standard, delete, space and enter samples. playKeySound reads them only
     * when useSystemSound is false, and applySoundSet sets that only after loading all four.
     */
    private int keySoundId = 2;
    private int deleteSoundId = 3;
    private int spaceSoundId = 4;
    private int enterSoundId = 5;
    /**
     * Per-set scale from KeySoundSet.volumeScale, multiplied by the user volume when a pool sample
     * plays.
     */
    private float volume = 1.0f;
    /**
     * True routes bundled and local sounds to AudioManager keypress effects instead of the pool.
     */
    private boolean useSystemSound = true;
    private BroadcastReceiver ringerReceiver;

    public KeySoundPlayer(Context context, KeyboardSession session) {
        this.context = context;

        registerRingerReceiver();
        // The settings come from the session, which is given this player; the other constructor
        // builds its own settings instead.
        bindSettings(session);
    }

    /**
     * A player outside the keyboard, such as the settings preview: it keeps settings of its own,
     * read from the stored preferences by loadSettings.
     */
    public KeySoundPlayer(Context context) {
        this.context = context;
        accessorySettings = new AccessorySettings(context);
        // Registers this player for sound type changes on its own settings object.
        accessorySettings.setSoundTypeListener(this);
        registerRingerReceiver();
    }

    /**
     * Fills the local settings from stored preferences. The defaults are off-the-record resource
     * booleans, volume 0.1 and the resource vibration duration.
     */
    public void loadSettings() {
        accessorySettings.setKeyVibration(ThemeSettings.getBoolean(context, "KeyVibration",
                context.getResources().getBoolean(R.bool.update_KEY_DEFAULT_KeyVibration), "other"));
        accessorySettings.setKeySoundVolume(ThemeSettings.getFloat(context, "KeySound_Volume", 0.1F));
        accessorySettings.setVibrateVolume(ThemeSettings.getInt(context, "KeyVibration_Volume",
                context.getResources().getInteger(R.integer.default_vibrate_duration)));
        accessorySettings.setKeySound(ThemeSettings.getBoolean(context, "KeySound",
                context.getResources().getBoolean(R.bool.KEY_DEFAULT_KeySound), "other"));
    }

    /**
     * "name" or "name,source[,package]"; a bare name is a bundled set.
     */
    public void setSoundSetting(String soundType) {
        // Only stores the value on the settings; any reload of sounds depends on the settings
        // calling back onSoundTypeChanged.
        accessorySettings.setSoundType(soundType);
    }

    public float getVolume() {
        return accessorySettings.keySoundVolume;
    }

    public boolean isSoundEnabled() {
        return accessorySettings.keySound;
    }

    public void enableSound() {
        accessorySettings.setKeySound(true);
    }

    private void registerRingerReceiver() {
        final IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        ringerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateSilentMode();
            }
        };
        // Each ringer mode change recomputes silent; release unregisters the receiver on this same
        // context.
        context.registerReceiver(ringerReceiver, filter);
    }

    private void bindSettings(KeyboardSession session) {
        accessorySettings = session.obtainAccessorySettings(this);
    }

    @Override
    public void onSoundTypeChanged(String sound) {
        loadSoundSet(sound);
    }


    /**
     * Checking the length before reading arr[1] avoids an index error for bare names. "Default"
     * has length 1, so it goes to applySoundSet(…, "Default", false) and system sounds.
     * "Piano,localresources,pkg" sets fromDisk, so the whole string reaches applySoundSet with
     * isPlugin true. A second field other than the emoji package or "localresources" is handed to
     * KeySoundPlayerPackage with arr[0] as the set name.
     */
    public void loadSoundSet(String soundType) {
        //是否使用预定义声音包
        String[] arr = soundType.split(",");
        if (arr.length == 1 || "com.coolkeyboard.emoji".equals(arr[1]) || "localresources".equals(arr[1])) {
            boolean fromDisk = true;
            if (arr.length == 1 || "com.coolkeyboard.emoji".equals(arr[1])) {
                fromDisk = false;
            }
            // Bundled sets are looked up by name alone, while downloaded sets need the full id to
            // locate their directory.
            applySoundSet(context, fromDisk ? soundType : arr[0], fromDisk);
        } else {
            KeySoundPlayerPackage player = KeySoundPlayerPackage.forPackage(context, arr[1]);
            player.loadSoundSet(arr[0]);
        }


    }

    public void vibrateIfEnabled(int keyCode) {
        if (!accessorySettings.keyVibration) {
            return;
        }
        // The stored vibrate volume is used as the duration in milliseconds.
        vibrate((long) accessorySettings.vibrateVolume);
    }

    public void vibrateKey() {
        vibrate(40);
    }

    public void vibrate(long milliseconds) {

        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Stays null when the system offers no vibrator service, and then nothing vibrates.
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }

    }

    /**
     * After release, context is null, so am is not fetched and silent keeps its last value.
     */
    private void updateSilentMode() {
        if (am == null && context != null) {
            am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (am != null) {
            // Silent covers both silent and vibrate ringer modes.
            silent = am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
        }
    }

    public void playKeySound(int keyCode) {
        if (!accessorySettings.keySound) {
            return;
        }

        //是否使用预定义声音包
        String[] arr = accessorySettings.soundType.split(",");
        // The same parse as loadSoundSet. The ringer check below applies only to bundled and local
        // sets, so package players sound even in silent mode.
        if (arr.length == 1 || "com.coolkeyboard.emoji".equals(arr[1]) || "localresources".equals(arr[1])) {
            if (am == null) {
                updateSilentMode();
            }
            if (silent) {
                return;
            }

            if (useSystemSound) {
                int sound = AudioManager.FX_KEYPRESS_STANDARD;
                // Key codes -5 and -147 select the delete sound, 32 and -148 the space sound, and
                // 10 the return sound; every other code uses the standard sound.
                switch (keyCode) {
                    case -5:
                    case -147:
                        sound = AudioManager.FX_KEYPRESS_DELETE;
                        break;
                    case 32:
                    case -148:
                        sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                        break;
                    case 10:
                        sound = AudioManager.FX_KEYPRESS_RETURN;
                        break;
                    default:
                        break;
                }
                // System effects get the user volume directly, without the set's scale.
                am.playSoundEffect(sound, accessorySettings.keySoundVolume);
            } else {
                int sound = keySoundId;
                switch (keyCode) {
                    case -5:
                    case -147:
                        sound = deleteSoundId;
                        break;
                    case 32:
                    case -148:
                        sound = spaceSoundId;
                        break;
                    case 10:
                        sound = enterSoundId;
                        break;
                    default:
                        break;
                }
                // Both channels use the user volume times the set scale, e.g. 0.1 × 2.0 = 0.2;
                // priority 1, no loop, normal rate.
                soundPool.play(sound, accessorySettings.keySoundVolume * volume,
                        accessorySettings.keySoundVolume * volume, 1, 0, 1);
            }
        } else {
            // The package player is looked up again on every keystroke, and its volume is set
            // before each play.
            KeySoundPlayerPackage player = KeySoundPlayerPackage.forPackage(context, arr[1]);
            player.setVolume(accessorySettings.keySoundVolume);
            player.playKeySound(keyCode);
        }


    }

    /**
     * Ends the player: the receiver is unregistered, the context and settings are cleared, and the
     * pool is freed. The play and vibrate methods read these fields afterwards, so nothing should
     * be called after this.
     */
    public void release() {
        context.unregisterReceiver(ringerReceiver);
        context = null;
        accessorySettings = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Plays at a third of the user volume, e.g. 0.3 becomes 0.1, and does nothing until a pool
     * exists.
     */
    void playSoundId(int id) {
        if (soundPool != null) {
            soundPool.play(id,
                    accessorySettings.keySoundVolume / 3, accessorySettings.keySoundVolume / 3, 1, 0,
                    1);
        }
    }

    /**
     * Creates a one-stream pool on the system stream the first time and loads the default sample
     * into it; later calls reuse that pool and id.
     */
    @SuppressWarnings("deprecation")
    public void playDefaultSound() {
        if (!accessorySettings.keySound || silent) {
            return;
        }
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            if (soundPool == null) {
                return;
            }

            defaultSoundId = soundPool.load(context, R.raw.sector, 1);
        }
        playSoundId(defaultSoundId);
    }

    /**
     * Returns null rather than an empty list when no set is found, when the directory cannot be
     * listed, or on any error. Downloaded sets are directories named "name,package"; dir
     * "Piano,pkg" yields displayName "Piano" and id "Piano,localresources,pkg", the form
     * loadSoundSet routes back to applySoundSet.
     */
    public static ArrayList<KeySoundSet> listSoundSets(Context context, boolean isPlugin) {
        ArrayList<KeySoundSet> displaylist = null;
        if (isPlugin) {
            File keySoundFileDir = null;
            try {
                keySoundFileDir = new File(SoundStorePaths.Dirs.KEY_SOUNDS);
                if (!keySoundFileDir.exists()) {
                    keySoundFileDir.mkdirs();
                }
                if (keySoundFileDir.isDirectory()) {
                    String[] list = keySoundFileDir.list();
                    if (list == null) {
                        return null;
                    }
                    for (int i = 0; i < list.length; i++) {
                        KeySoundSet set = new KeySoundSet();
                        // A directory name without a comma makes splitPackageName[1] throw, which
                        // ends in the catch below.
                        final String[] splitPackageName = list[i].split(",");
                        set.displayName = splitPackageName[0];
                        set.soundSetId = splitPackageName[0] + "," + "localresources" + ","
                                + splitPackageName[1];// 名称,localresources,包名
                        if (displaylist == null) {
                            displaylist = new ArrayList<>();
                        }
                        displaylist.add(set);
                    }
                }
            } catch (Exception e) {
                if (keySoundFileDir != null && keySoundFileDir.exists()) {
                    // File.delete removes a directory only when it is empty.
                    keySoundFileDir.delete();
                }
                e.printStackTrace();
                return null;
            }

        } else {
            // Bundled sets come from the key_sound XML resource; each <sound> start tag gives one
            // entry.
            XmlResourceParser xml = context.getResources().getXml(R.xml.key_sound);
            if (xml == null)
                return null;

            try {
                int event = XmlResourceParser.START_DOCUMENT;
                do {
                    event = xml.next();
                    if (TextUtils.equals(xml.getName(), "sound")
                            && event == XmlResourceParser.START_TAG) {
                        KeySoundSet set = new KeySoundSet();
                        TypedArray soundSet = context.getResources().obtainAttributes(
                                Xml.asAttributeSet(xml), StyleableIds.Styleable.keySound);
                        if (soundSet != null) {
                            // The display name is read through the styleable at index 0, so
                            // resource references resolve, while the id is the raw "id" attribute.
                            set.displayName = soundSet.getString(0);
                            set.soundSetId = xml.getAttributeValue(null, "id");
                            soundSet.recycle();
                            if (displaylist == null) {
                                displaylist = new ArrayList<KeySoundSet>();
                            }
                            displaylist.add(set);
                        }
                    }
                } while (event != XmlResourceParser.END_DOCUMENT);
            } catch (Exception e) {

                e.printStackTrace();
                return null;

            } finally {
                if(xml != null) {
                    xml.close();
                }
            }
        }

        return displaylist;
    }

    /**
     * For downloaded sets, it uses the first directory, in list order, whose name before the comma
     * is a prefix of soundSetId, and names the four sounds by file-name substrings. For bundled
     * sets, it reads the matching <sound> tag's attributes. Null means no match or an error.
     */
    public static KeySoundSet findSoundSet(Context context, final String soundSetId, boolean isPlugin) {
        KeySoundSet set = null;
        if (isPlugin) {
            boolean keepKeySound = false;
            try {
                set = new KeySoundSet();
                set.soundSetId = soundSetId;
                // Downloaded sets always play at scale 1.
                set.volumeScale = Float.parseFloat("1");
                File keySoundFileDir = new File(SoundStorePaths.Dirs.KEY_SOUNDS);
                if (!keySoundFileDir.exists()) {
                    keySoundFileDir.mkdirs();
                }
                if (keySoundFileDir.isDirectory()) {
                    String[] strings = keySoundFileDir.list();
                    if (strings == null) {
                        return null;
                    }
                    for (int i = 0; i < strings.length; i++) {
                        String dirName = strings[i];
                        String[] arr = dirName.split(",");
                        // This is a prefix test: a directory "Pi,pkg" also matches the id
                        // "Piano,localresources,pkg".
                        if (soundSetId.startsWith(arr[0])) {
                            String keySoundDir = SoundStorePaths.Dirs.KEY_SOUNDS + dirName + File.separator;
                            File pluginSoundDir = new File(keySoundDir);
                            if (pluginSoundDir.isDirectory()) {
                                // 只使用第一个匹配的声音目录
                                keepKeySound = true;
                                String[] soundNames = pluginSoundDir.list();
                                if (soundNames == null) {
                                    break;
                                }
                                for (int j = 0; j < soundNames.length; j++) {
                                    String itemSoundName = soundNames[j];
                                    // The tests run in this order, so a file named "key_space.mp3"
                                    // becomes the standard sound; a later file containing the same
                                    // word replaces an earlier one.
                                    if (itemSoundName.contains("key")) {
                                        set.standardSound = itemSoundName;
                                    } else if (itemSoundName.contains("del")) {
                                        set.deleteSound = itemSoundName;
                                    } else if (itemSoundName.contains("space")) {
                                        set.spacebarSound = itemSoundName;
                                    } else if (itemSoundName.contains("enter")) {
                                        set.enterSound = itemSoundName;
                                    }
                                }
                                break;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // False only when no matching directory was found, and then null is returned.
            if (keepKeySound) {
                return set;
            } else {
                return null;
            }
        } else {
            // "Default" needs no resource lookup; applySoundSet handles it before calling here.
            if (TextUtils.equals(soundSetId, "Default")) {
                set = new KeySoundSet();
                set.soundSetId = "Default";
                return set;
            }
            XmlResourceParser xml = context.getResources().getXml(R.xml.key_sound);
            if (xml == null)
                return null;

            try {
                int event = XmlResourceParser.START_DOCUMENT;
                do {
                    event = xml.next();
                    if (TextUtils.equals(xml.getName(), "sound")
                            && event == XmlResourceParser.START_TAG) {
                        String attrValue = xml.getAttributeValue(null, "id");
                        if (TextUtils.equals(attrValue, soundSetId)) {
                            set = new KeySoundSet();
                            set.soundSetId = soundSetId;

                            // "multi" supplies the set's volume scale.
                            set.volumeScale = Float.parseFloat(xml.getAttributeValue(null, "multi"));

                            set.deleteSound = xml.getAttributeValue(null, "del");
                            set.enterSound = xml.getAttributeValue(null, "return");
                            set.standardSound = xml.getAttributeValue(null, "standard");
                            set.spacebarSound = xml.getAttributeValue(null, "spacebar");
                            xml.close();
                            return set;
                        }
                    }
                } while (event != XmlResourceParser.END_DOCUMENT);
            } catch (XmlPullParserException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            }

            xml.close();
            return null;
        }
    }

    /**
     * File names are relative to the set's directory for downloaded sets, or to the KeySounds/
     * assets folder for bundled ones.
     */
    public final static class KeySoundSet {

        public String soundSetId;
        public String displayName;
        public float volumeScale;

        public String standardSound;
        public String spacebarSound;
        public String deleteSound;
        public String enterSound;


    }


    @SuppressWarnings("deprecation")
    public final boolean applySoundSet(Context context, String soundSetId, boolean isPlugin) {
        // The old pool is freed first, so ids from the previous set are never played against the
        // new pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (TextUtils.equals("Default", soundSetId)) {
            useSystemSound = true;
            return true;
        }
        // One stream means at most one sample plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        if (soundPool == null) {
            return false;
        }

        // The default sample is loaded into every new pool so playDefaultSound keeps working after
        // a switch.
        defaultSoundId = soundPool.load(context, R.raw.sector, 1);
        KeySoundSet set = findSoundSet(context, soundSetId, isPlugin);
        // An unknown set falls back to system sounds and returns false, keeping the new pool.
        if (set == null) {
            useSystemSound = true;
            return false;
        }

        if (isPlugin) {
            // An id "Piano,localresources,pkg" maps to the directory KEY_SOUNDS + "Piano,pkg/",
            // the same "name,package" naming listSoundSets reads.
            String[] splitStr = soundSetId.split(",");
            String keySoundDir = SoundStorePaths.Dirs.KEY_SOUNDS + splitStr[0] + "," + splitStr[2]
                    + File.separator;

            keySoundId = soundPool.load(keySoundDir + set.standardSound, 1);
            deleteSoundId = soundPool.load(keySoundDir + set.deleteSound, 1);
            enterSoundId = soundPool.load(keySoundDir + set.enterSound, 1);
            spaceSoundId = soundPool.load(keySoundDir + set.spacebarSound, 1);

            volume = set.volumeScale;
            useSystemSound = false;
        } else {

            // Bundled samples load from assets through file descriptors; each descriptor is closed
            // once its load call has returned.
            AssetManager assets = context.getAssets();

            try {

                // An IOException stops the loads at that point, leaves volume and useSystemSound
                // as they were, and the method still returns true.
                AssetFileDescriptor soundfd = assets.openFd("KeySounds/" + set.standardSound);
                keySoundId = soundPool.load(soundfd, 1);
                soundfd.close();

                soundfd = assets.openFd("KeySounds/" + set.deleteSound);
                deleteSoundId = soundPool.load(soundfd, 1);
                soundfd.close();

                soundfd = assets.openFd("KeySounds/" + set.enterSound);
                enterSoundId = soundPool.load(soundfd, 1);
                soundfd.close();

                soundfd = assets.openFd("KeySounds/" + set.spacebarSound);
                spaceSoundId = soundPool.load(soundfd, 1);
                soundfd.close();

                volume = set.volumeScale;
                useSystemSound = false;

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        return true;
    }
}
