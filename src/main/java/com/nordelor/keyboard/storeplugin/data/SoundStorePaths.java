package com.nordelor.keyboard.storeplugin.data;

import com.nordelor.keyboard.common.util.StorageUtil;

/**
 * Folders of the store's downloads in the app folder of the external storage.
 */
public class SoundStorePaths {
    public static class Dirs {
        /**
         * The app folder itself.
         */
        public static final String ROOT = StorageUtil.ROOT_PATH;
        /**
         * The store's own files (its cache).
         */
        public static final String STORE_DIR = StorageUtil.APP_DIR_PATH + "store/";
        /**
         * Downloaded key sound sets, one folder "name,package" each.
         */
        public static final String KEY_SOUNDS = StorageUtil.APP_DIR_PATH + "keysound/";
        /**
         * Downloaded online keyboard backgrounds.
         */
        public static final String CUSTOM_BACKGROUND = StorageUtil.APP_DIR_PATH + "background/";
        /**
         * Downloaded dictionaries (the language zips unpacked), looked in first.
         */
        public static final String PRIMARY_DICT_DIR = StorageUtil.APP_DIR_PATH + "dict/";
        /**
         * Dictionaries copied in by older versions, looked in second.
         */
        public static final String SECONDARY_DICT_DIR = StorageUtil.APP_DIR_PATH + "dictionary/";
    }
}
