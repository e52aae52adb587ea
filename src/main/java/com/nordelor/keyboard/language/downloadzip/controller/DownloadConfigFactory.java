package com.nordelor.keyboard.language.downloadzip.controller;

import android.text.TextUtils;

import com.nordelor.keyboard.keyboardmanage.datamanage.KeyboardStateManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One language zip to download: its address, the language (local name, e.g. "de"), the version
 * and the key of the list row that asked for it. Travels to the download service and back in its
 * string form.
 */
public class DownloadConfigFactory implements Serializable {

    private final String url;
    private final String localLang;
    private final int version;
    private final String configKey;

    private DownloadConfigFactory(String url, String localLang, int version, String configKey) {
        this.url = url;
        this.localLang = localLang;
        this.version = version;
        this.configKey = configKey;
    }

    public static DownloadConfigFactory create(String url, String localLang, int version, String configKey) {
        return new DownloadConfigFactory(url, localLang, version, configKey);
    }

    /**
     * The config of a {@link #toString()} form, null for text that is none.
     */
    public static DownloadConfigFactory parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return new DownloadConfigFactory(json.optString("url"), json.optString("lang"), json.optInt("version"),
                    json.optString("key"));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(localLang);
    }

    public String getUrl() {
        return url;
    }

    /** The language, which is also the id of its zip. */
    public String getId() {
        return localLang;
    }

    public int getVersion() {
        return version;
    }

    public String getConfigKey() {
        return configKey;
    }

    /** The package name of the language pack that the zip stands in for. */
    public String getPackageName() {
        return KeyboardStateManager.getLangPackPackageName(localLang);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("lang", localLang);
            json.put("version", version);
            json.put("key", configKey);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
