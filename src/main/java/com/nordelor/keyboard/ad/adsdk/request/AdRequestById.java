/*
 * Puts a daily show cap per ad id in front of another request gate, and every instance built with
 * the same id shares one counter kept in a static map. isAvailable checks the cap before it asks
 * the inner layer. onShown counts the show and then passes it inward, and getErrorMessage gives
 * this layer's own refusal before the inner one's.
 */
package com.nordelor.keyboard.ad.adsdk.request;

import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * A layer that counts the shows of one ad id (such as "ad_1005_8433") today, over every chain that
 * names it, and refuses requests once maxShows is reached (0 or less: no limit).
 */
public class AdRequestById implements AdRequestListener {

    /**
     * Holds one record per id, created on first use and never removed here.
     */
    private static final Map<String, AdRequestConfig> SHOWS = new HashMap<>();

    private final String id;
    private final AdRequestListener inner;
    private final int maxShows;
    private String tag = "AdRequestById";
    private String errorMessage;

    public AdRequestById(String id, AdRequestListener inner, int maxShows) {
        this.id = id;
        this.inner = inner;
        this.maxShows = maxShows;
    }

    /**
     * Synchronized, so two chains that ask for a new id at the same moment end up sharing one
     * record.
     */
    private static synchronized AdRequestConfig showsOf(String id) {
        AdRequestConfig shows = SHOWS.get(id);
        if (shows == null) {
            shows = new AdRequestConfig();
            SHOWS.put(id, shows);
        }
        return shows;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void applyConfig(AdConfiguration config) {
        inner.applyConfig(config);
    }

    @Override
    public boolean isAvailable() {
        // With maxShows 3 and three shows recorded today, the request is refused. On a new
        // calendar day getShowCountToday returns 0 because the stored day differs, so requests
        // pass again.
        if (maxShows > 0 && showsOf(id).getShowCountToday(System.currentTimeMillis()) >= maxShows) {
            errorMessage = tag + ": " + id + " shown " + maxShows + " times today";
            return false;
        }
        errorMessage = null;
        return inner.isAvailable();
    }

    @Override
    public String getErrorMessage() {
        return errorMessage != null ? errorMessage : inner.getErrorMessage();
    }

    @Override
    public void onShown() {
        showsOf(id).recordShow(System.currentTimeMillis());
        inner.onShown();
    }
}
