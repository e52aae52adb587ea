package com.nordelor.keyboard.storeplugin.data;

import com.nordelor.keyboard.common.util.StorageUtil;

/**
 * Where the store keeps its files on the shared storage: key sounds, custom backgrounds,
 * stickers, dictionaries and the store's cache.
 */
public class SoundStorePaths {

    public static class Dirs {
        public static final String ROOT = StorageUtil.SDCARD_PATH + "LuckyKeyboard";
        public static final String STORE_DIR = ROOT + "/store/";
        public static final String KEY_SOUND_DIR = ROOT + "/keysound/";
        public static final String CUSTOM_BACKGROUND = ROOT + "/background/";
        public static final String PRIMARY_DICT_DIR = ROOT + "/dict/";
        public static final String SECONDARY_DICT_DIR = ROOT + "/dict2/";
    }
}
