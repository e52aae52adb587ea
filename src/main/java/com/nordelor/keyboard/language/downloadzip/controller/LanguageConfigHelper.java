package com.nordelor.keyboard.language.downloadzip.controller;

import com.nordelor.keyboard.frame.AppPreferences;

/**
 * Where each language's dictionary zip is downloaded from and its online version: the settings
 * "key_zip_package_url_&lt;lang&gt;" and "key_zip_package_online_versioncode_&lt;lang&gt;"
 * (AppPreferences), so the language-pack server is a setting.
 */
public class LanguageConfigHelper {

    private boolean loaded;

    /**
     * Opens the settings store the config is read from.
     */
    public void loadConfig(boolean force) {
        if (!loaded || force) {
            AppPreferences.getInstance();
            loaded = true;
        }
    }

    public String getZipUrl(String localLang) {
        return AppPreferences.getInstance().getZipPackageUrl(localLang);
    }

    public int getZipVersion(String localLang) {
        return AppPreferences.getInstance().getZipPackageOnlineVersionCode(localLang);
    }

    /** The zip address of a language (the name its download config goes by). */
    public String getConfigName(String localLang) {
        return getZipUrl(localLang);
    }

    public int getConfigId(String localLang) {
        return getZipVersion(localLang);
    }

    public void release() {
        loaded = false;
    }

    public void close() {
        release();
    }
}
