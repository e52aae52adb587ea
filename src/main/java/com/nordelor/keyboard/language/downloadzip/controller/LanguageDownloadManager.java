package com.nordelor.keyboard.language.downloadzip.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * The download state of each language's dictionary zip, as the candidate bar draws it
 * (status as LanguageListAdapter's STATE_*: 0 ready, 1 downloaded, 2 waiting, 3 downloading,
 * 4 failed). DownloadLanguageService keeps it up to date.
 */
public class LanguageDownloadManager {

    private static final LanguageDownloadManager INSTANCE = new LanguageDownloadManager();

    public static class DownloadState {
        public final String id;
        public final String configKey;
        public volatile int status;
        public volatile int progress;

        DownloadState(String id, String configKey, int status, int progress) {
            this.id = id;
            this.configKey = configKey;
            this.status = status;
            this.progress = progress;
        }
    }

    private final Map<String, DownloadState> states = new HashMap<>();

    public static LanguageDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The state of the language id, made with the given status and progress when there is none.
     */
    public synchronized DownloadState getDownloadState(String id, String configKey, int status, int progress) {
        DownloadState state = states.get(id);
        if (state == null) {
            state = new DownloadState(id, configKey, status, progress);
            states.put(id, state);
        }
        return state;
    }

    void update(DownloadConfigFactory config, int status, int progress) {
        DownloadState state = getDownloadState(config.getId(), config.getConfigKey(), status, progress);
        state.status = status;
        state.progress = progress;
    }
}
