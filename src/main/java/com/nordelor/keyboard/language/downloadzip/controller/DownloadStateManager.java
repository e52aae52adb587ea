package com.nordelor.keyboard.language.downloadzip.controller;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which language zips the download service is fetching now.
 */
public class DownloadStateManager {

    private static final DownloadStateManager INSTANCE = new DownloadStateManager();

    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, DownloadState> states = new HashMap<>();

    /** A language's download as the candidate bar draws it: status 2 or 3 while it runs. */
    public static class DownloadState {
        public int status;
        public int progress;
    }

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

    /**
     * The download state of a language (one for all its layouts), made on first ask with the given
     * status and progress.
     */
    public DownloadState getDownloadState(String localLang, String keyboardName, int status, int progress) {
        synchronized (states) {
            DownloadState state = states.get(getZipName(localLang));
            if (state == null) {
                state = new DownloadState();
                state.status = status;
                state.progress = progress;
                states.put(getZipName(localLang), state);
            }
            return state;
        }
    }

    void setDownloading(String zipName, boolean value) {
        if (value) {
            downloading.add(zipName);
        } else {
            downloading.remove(zipName);
        }
        synchronized (states) {
            DownloadState state = states.get(zipName);
            if (state != null) {
                state.status = value ? 2 : 0;
            }
        }
    }
}
