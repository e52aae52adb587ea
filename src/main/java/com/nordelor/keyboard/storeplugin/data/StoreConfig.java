package com.nordelor.keyboard.storeplugin.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The store's server and its request queue. The server is the setting "store_server" (a base
 * such as "http://127.0.0.1:8080"); unset, the built-in address.
 */
public class StoreConfig {

    public static final String PREF_SERVER = "store_server";
    private static final String DEFAULT_SERVER = "http://store.example";

    private static Context appContext;
    private static RequestQueue requestQueue;

    public static synchronized void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    /** The server's base address, without a trailing slash. */
    public static String getServerUrl(Context context) {
        String base = null;
        if (context != null) {
            base = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVER, null);
        }
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_SERVER;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** The page service: one page of a store category (themes, stickers, fonts, tones, plugins). */
    public static String getPageUrl(Context context) {
        return getServerUrl(context) + "/store/page";
    }

    /** The banner service: the banner entry of a banner location. */
    public static String getBannerUrl(Context context) {
        return getServerUrl(context) + "/store/banner";
    }
}
