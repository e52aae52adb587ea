package com.nordelor.keyboard.ui.facekeyboard;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The server the panels fetch from: the setting "panel_server" (a base such as
 * "http://127.0.0.1:8080") replaces the scheme and host of the built-in addresses (the GIF
 * service, the resource CDN), keeping their path and query. Unset, the built-in address is used.
 */
public class PanelServer {

    public static final String PREF_SERVER = "panel_server";

    public static String resolve(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return url;
        }
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVER, null);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        StringBuilder resolved = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
        if (uri.getEncodedPath() != null) {
            resolved.append(uri.getEncodedPath());
        }
        if (uri.getEncodedQuery() != null) {
            resolved.append('?').append(uri.getEncodedQuery());
        }
        return resolved.toString();
    }
}
