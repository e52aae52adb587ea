package com.nordelor.keyboard.language.downloadzip.controller;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which language zips the download service is fetching now.
 */
public class DownloadStateManager {

    private static final DownloadStateManager INSTANCE = new DownloadStateManager();

    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    public static DownloadStateManager getInstance() {
        return INSTANCE;
    }

    /** The file name of the zip of a language, e.g. "CoolDict_de.zip". */
    public static String getZipName(String localLang) {
        return "CoolDict_" + localLang + ".zip";
    }

    public boolean isDownloading(String zipName) {
        return downloading.contains(zipName);
    }

    /**
     * True when the zip of a language can be downloaded: an address is set for it and it is not
     * being fetched already.
     */
    public boolean isAvailable(String localLang) {
        return new LanguageConfigHelper().getZipUrl(localLang) != null && !isDownloading(getZipName(localLang));
    }

    void setDownloading(String zipName, boolean value) {
        if (value) {
            downloading.add(zipName);
        } else {
            downloading.remove(zipName);
        }
    }
}
