package com.nordelor.keyboard.soundplugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Plays key sounds from an installed sound plugin package. The plugin describes its sets like the
 * app's own xml/key_sound (&lt;sound id multi standard del return spacebar/&gt;) and keeps the
 * files under assets/KeySounds/. One player is kept per package.
 */
public class KeySoundPlayerPackage {
    private static final HashMap<String, KeySoundPlayerPackage> players = new HashMap<String, KeySoundPlayerPackage>();

    private final Context packageContext;
    private SoundPool soundPool;
    private String soundSetName;
    private int keySoundId;
    private int deleteSoundId;
    private int spaceSoundId;
    private int enterSoundId;
    private float volumeScale = 1.0F;
    private float volume = 0.1F;

    private KeySoundPlayerPackage(Context packageContext) {
        this.packageContext = packageContext;
    }

    /**
     * The player of the plugin packageName; when the package is not installed the player stays
     * silent.
     */
    public static synchronized KeySoundPlayerPackage forPackage(Context context, String packageName) {
        KeySoundPlayerPackage player = players.get(packageName);
        if (player == null) {
            Context packageContext = null;
            try {
                packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
            player = new KeySoundPlayerPackage(packageContext);
            players.put(packageName, player);
        }
        return player;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Loads the named set of the plugin, replacing the one loaded before.
     */
    @SuppressWarnings("deprecation")
    public void loadSoundSet(String name) {
        if (packageContext == null || TextUtils.equals(name, soundSetName)) {
            return;
        }
        int xmlId = packageContext.getResources().getIdentifier("key_sound", "xml", packageContext.getPackageName());
        if (xmlId == 0) {
            return;
        }
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        XmlResourceParser xml = packageContext.getResources().getXml(xmlId);
        try {
            int event;
            do {
                event = xml.next();
                if (event == XmlResourceParser.START_TAG && "sound".equals(xml.getName())
                        && TextUtils.equals(name, xml.getAttributeValue(null, "id"))) {
                    String multi = xml.getAttributeValue(null, "multi");
                    volumeScale = multi == null ? 1.0F : Float.parseFloat(multi);
                    keySoundId = load(xml.getAttributeValue(null, "standard"));
                    deleteSoundId = load(xml.getAttributeValue(null, "del"));
                    enterSoundId = load(xml.getAttributeValue(null, "return"));
                    spaceSoundId = load(xml.getAttributeValue(null, "spacebar"));
                    soundSetName = name;
                    break;
                }
            } while (event != XmlResourceParser.END_DOCUMENT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xml.close();
        }
    }

    private int load(String file) throws java.io.IOException {
        if (file == null) {
            return 0;
        }
        AssetFileDescriptor fd = packageContext.getAssets().openFd("KeySounds/" + file);
        int id = soundPool.load(fd, 1);
        fd.close();
        return id;
    }

    /**
     * The delete (-5, -147), space (32, -148) and enter (10) keys have sounds of their own.
     */
    public void playKeySound(int keyCode) {
        if (soundPool == null) {
            return;
        }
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
        soundPool.play(sound, volume * volumeScale, volume * volumeScale, 1, 0, 1);
    }

    /**
     * Plays the standard key sound of the named set, as the sound settings preview does.
     */
    public void playKeySound(String name) {
        loadSoundSet(name);
        playKeySound(0);
    }
}
