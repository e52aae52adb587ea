package com.nordelor.keyboard.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordelor.keyboard.common.util.AppUtils;
import com.nordelor.keyboard.common.util.ThreadManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The A/B test config of the app. request asks the A/B server (its address is the setting
 * {@link AbTestConstants#KEY_SERVER_URL}) for the experiments of a scene; the answer is kept in
 * the app's preferences, so each value is at hand at once, also in later starts. A value is
 * found by experiment id and key. Listeners hear of the keys whose value changed.
 *
 * The server answers a JSON object: {"experiments": {"846": {"toggle_info_flow": "30", ...}, ...}}.
 */
public class AbTestManager {

    private static AbTestManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final OkHttpClient client;
    private final CopyOnWriteArrayList<Watch> watches = new CopyOnWriteArrayList<>();

    public interface OnChangeListener {
        void onChanged(int experimentId, String key, boolean changed);
    }

    private static class Watch {
        final int experimentId;
        final String key;
        final OnChangeListener listener;

        Watch(int experimentId, String key, OnChangeListener listener) {
            this.experimentId = experimentId;
            this.key = key;
            this.listener = listener;
        }
    }

    private AbTestManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(AbTestConstants.PREFS_NAME, Context.MODE_PRIVATE);
        this.client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized AbTestManager getInstance(Context context) {
        if (instance == null) {
            instance = new AbTestManager(context);
        }
        return instance;
    }

    /** Makes the manager ready, with the config of the last answer. */
    public static void init(Context context) {
        getInstance(context);
    }

    private static String prefKey(int experimentId, String key) {
        return experimentId + "_" + key;
    }

    /** The value of key in an experiment, or null when the config has none. */
    public String getValue(int experimentId, String key) {
        if (key == null) {
            return null;
        }
        String value = prefs.getString(prefKey(experimentId, key), null);
        return TextUtils.isEmpty(value) ? null : value;
    }

    public String getString(int experimentId, String key) {
        return getValue(experimentId, key);
    }

    public String getConfigValue(int experimentId, String key) {
        return getValue(experimentId, key);
    }

    public void addListener(int experimentId, String key, OnChangeListener listener) {
        if (listener != null) {
            watches.add(new Watch(experimentId, key, listener));
        }
    }

    String getServerUrl() {
        String url = prefs.getString(AbTestConstants.KEY_SERVER_URL, null);
        return TextUtils.isEmpty(url) ? AbTestConstants.DEFAULT_SERVER_URL : url;
    }

    /** Asks the server for the config of a scene in the background. */
    public void request(final int sceneId) {
        ThreadManager.executeInPool(new Runnable() {
            @Override
            public void run() {
                requestNow(sceneId);
            }
        });
    }

    /** Asks the server for the config of a scene and keeps it; false when none came. */
    boolean requestNow(int sceneId) {
        HttpUrl base = HttpUrl.parse(getServerUrl() + AbTestConstants.CONFIG_PATH);
        if (base == null) {
            return false;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("scene", String.valueOf(sceneId))
                .addQueryParameter("pkg", context.getPackageName())
                .addQueryParameter("version", String.valueOf(AppUtils.getVersionCode(context)))
                .addQueryParameter("channel", AppUtils.getChannel(context))
                .addQueryParameter("lang", AppUtils.getLanguage(context))
                .addQueryParameter("cid", AppUtils.getGoid(context))
                .build();
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            apply(new JSONObject(response.body().string()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void apply(JSONObject answer) throws org.json.JSONException {
        JSONObject experiments = answer.optJSONObject("experiments");
        if (experiments == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        List<String> changedKeys = new ArrayList<>();
        Iterator<String> ids = experiments.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            int experimentId;
            try {
                experimentId = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                continue;
            }
            JSONObject values = experiments.optJSONObject(id);
            if (values == null) {
                continue;
            }
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = values.isNull(key) ? null : values.get(key).toString();
                String prefKey = prefKey(experimentId, key);
                if (!TextUtils.equals(prefs.getString(prefKey, null), value)) {
                    changedKeys.add(prefKey);
                }
                editor.putString(prefKey, value);
            }
        }
        editor.commit();
        for (Watch watch : watches) {
            boolean changed = changedKeys.contains(prefKey(watch.experimentId, watch.key));
            watch.listener.onChanged(watch.experimentId, watch.key, changed);
        }
    }
}
