package com.nordelor.keyboard.frame.zip;

import android.util.SparseArray;

import com.nordelor.keyboard.common.util.StorageUtil;

/**
 * Holds one ZipPackageManager for each kind of downloaded package file: 1 theme (.cooltheme),
 * 2 sticker (.coolsticker), 3 font (.coolfont), 4 emoji (.coolemoji), each kept in its own
 * directory under the app folder of the external storage.
 */
public class ZipManager {
    public static final int TYPE_THEME = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_FONT = 3;
    public static final int TYPE_EMOJI = 4;

    public static final String ROOT_DIR = StorageUtil.APP_DIR_PATH;
    public static final String themeDirPath = ROOT_DIR + "theme/";
    public static final String stickerDirPath = ROOT_DIR + "sticker/";
    public static final String fontDirectory = ROOT_DIR + "font/";
    public static final String ZIP_DIR = ROOT_DIR + "emoji/";

    private static final String[] DIRS = {null, themeDirPath, stickerDirPath, fontDirectory, ZIP_DIR};
    private static final String[] SUFFIXES = {null, ".cooltheme", ".coolsticker", ".coolfont", ".coolemoji"};

    private static ZipManager instance;

    private final SparseArray<ZipPackageManager> managers = new SparseArray<ZipPackageManager>();

    public static synchronized ZipManager getInstance() {
        if (instance == null) {
            instance = new ZipManager();
        }
        return instance;
    }

    /**
     * The manager of one package type, created (and its directory scanned) on first use; null for
     * an unknown type.
     */
    public ZipPackageManager getPackageManager(int type) {
        if (type < TYPE_THEME || type > TYPE_EMOJI) {
            return null;
        }
        synchronized (managers) {
            ZipPackageManager manager = managers.get(type);
            if (manager == null) {
                manager = new ZipPackageManager(DIRS[type], SUFFIXES[type]);
                managers.put(type, manager);
            }
            return manager;
        }
    }

    /**
     * A finished download: the file is registered with the manager whose suffix it carries.
     */
    public void onFileDownloaded(String fileName) {
        if (fileName == null) {
            return;
        }
        for (int type = TYPE_THEME; type <= TYPE_EMOJI; type++) {
            if (fileName.endsWith(SUFFIXES[type])) {
                getPackageManager(type).loadPackage(fileName);
                return;
            }
        }
    }
}
