package com.nordelor.keyboard.language.downloadzip.controller;

import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;

import java.io.File;

/**
 * Whether a language's downloaded dictionary is in place, and the keyboard's flags around the
 * offer to download one.
 */
public class LanguageDownloadChecker {

    /** The keyboard has asked to download a missing dictionary and waits for the answer. */
    public static volatile boolean downloadPending;
    /** The keyboard has checked the dictionary of the current field's language. */
    public static volatile boolean downloadChecked;
    /** Typing has started in the current field. */
    public static volatile boolean inputStarted;

    /** The dictionary file that a language's zip holds, e.g. "CoolDict_de.mp3". */
    public static String getDictFileName(String localLang) {
        return "CoolDict_" + localLang + ".mp3";
    }

    public static boolean isZipPackageInstalled(String localLang) {
        return localLang != null && new File(SoundStorePaths.Dirs.PRIMARY_DICT_DIR, getDictFileName(localLang)).isFile();
    }

    public static boolean isDownloaded(String id) {
        return isZipPackageInstalled(id);
    }
}
