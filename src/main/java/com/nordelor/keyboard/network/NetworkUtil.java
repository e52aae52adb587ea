package com.nordelor.keyboard.network;

import android.content.Context;
import android.preference.PreferenceManager;

import com.nordelor.keyboard.store.util.NetworkUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and the download of an app update.
 */
public class NetworkUtil {

    /** Preference naming the update's address, when the caller gives none. */
    public static final String PREF_UPDATE_URL = "update_url";
    /** The file in app storage that a downloaded update is saved to. */
    public static final String UPDATE_FILE = "update.apk";

    public interface DownloadCallback {
        void onProgress(int totalSize, int downloadedSize);

        boolean isDownloadCancelled();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Downloads the update into app storage. Returns the file name there, "latest" when the
     * server has nothing newer (204/304, only when checkLatest), "filenotfound" on 404, and null
     * on any other failure or on cancel.
     */
    public static String downloadUpdate(String url, DownloadCallback callback, boolean checkLatest,
            Context context) {
        if (url == null) {
            url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_UPDATE_URL, null);
        }
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            if (checkLatest && (code == HttpURLConnection.HTTP_NO_CONTENT
                    || code == HttpURLConnection.HTTP_NOT_MODIFIED)) {
                return "latest";
            }
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return "filenotfound";
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            int total = conn.getContentLength();
            int done = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = conn.getInputStream();
                 OutputStream out = context.openFileOutput(UPDATE_FILE, Context.MODE_PRIVATE)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (callback != null && callback.isDownloadCancelled()) {
                        return null;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (callback != null) {
                        callback.onProgress(total, done);
                    }
                }
            }
            return UPDATE_FILE;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
