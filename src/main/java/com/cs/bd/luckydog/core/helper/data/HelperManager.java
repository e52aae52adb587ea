package com.cs.bd.luckydog.core.helper.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;
import android.text.TextUtils;

import com.cs.bd.luckydog.core.SdkParams;
import com.cs.bd.luckydog.core.http.api.ConfigRequest;
import com.cs.bd.luckydog.core.http.bean.ConfigInfo;
import com.cs.bd.luckydog.core.util.SdkLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's saved data: its setup params, the AB config from the server and the raffle records.
 */
public class HelperManager {
    private static volatile HelperManager instance;

    public static HelperManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HelperManager.class) {
                if (instance == null) {
                    instance = new HelperManager(context);
                }
            }
        }
        return instance;
    }

    private final SharedPreferences prefs;
    private final ParamsHelper paramsHelper;
    private final AbHelper abHelper;
    private final RaffleRecordHelper raffleRecordHelper;

    private HelperManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("lucky_dog_sdk", Context.MODE_PRIVATE);
        paramsHelper = new ParamsHelper();
        abHelper = new AbHelper();
        raffleRecordHelper = new RaffleRecordHelper();
    }

    public ParamsHelper getParamsHelper() {
        return paramsHelper;
    }

    public AbHelper getAbHelper() {
        return abHelper;
    }

    public RaffleRecordHelper getRaffleRecordHelper() {
        return raffleRecordHelper;
    }

    /**
     * Keeps the setup params, so that a process started without the host can set up by itself.
     * save() stages them, apply() writes them.
     */
    public class ParamsHelper {
        private SdkParams staged;

        public void save(SdkParams params) {
            staged = params;
        }

        public void apply() {
            if (staged != null) {
                prefs.edit().putString("setup_params", staged.toString()).apply();
            }
        }

        public SdkParams load() {
            return SdkParams.fromJson(prefs.getString("setup_params", null));
        }

        /** An id of this install, made once; the server keeps the user's credits under it. */
        public synchronized String getDeviceId() {
            String id = prefs.getString("device_id", null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
            return id;
        }
    }

    /**
     * The AB config (slot strategy of each scene) from the server, kept in memory and saved.
     */
    public class AbHelper {
        private volatile ConfigInfo config;

        /**
         * Loads the config again in the background; a first setup keeps a saved config if it has
         * one, a repeated setup always asks the server.
         */
        public void refresh(boolean force) {
            if (!force && config != null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConfigInfo info = new ConfigRequest().execute();
                        config = info;
                        prefs.edit().putString("ab_config", info.toString()).apply();
                    } catch (Throwable e) {
                        SdkLogger.debugThrowable("AbHelper", "refresh: ", e);
                    }
                }
            }, "LuckyDogAb").start();
        }

        public ConfigInfo getAbConfig() {
            if (config == null) {
                String saved = prefs.getString("ab_config", null);
                if (!TextUtils.isEmpty(saved)) {
                    config = flow.frame.util.JsonUtil.fromJson(saved, ConfigInfo.class);
                }
            }
            return config != null ? config : new ConfigInfo();
        }
    }

    /**
     * Counts the raffles of each activity and award per day.
     */
    public class RaffleRecordHelper {
        private String key(long activityId, int awardId) {
            return "raffle_" + activityId + "_" + awardId;
        }

        private String today() {
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        }

        /** (day, count) of today's raffles, or null when there were none today. */
        public Pair<Long, Integer> getRecord(long activityId, int awardId) {
            String saved = prefs.getString(key(activityId, awardId), null);
            if (saved == null || !saved.startsWith(today() + ":")) {
                return null;
            }
            return new Pair<>(Long.parseLong(today()), Integer.parseInt(saved.substring(saved.indexOf(':') + 1)));
        }

        public int increase(long activityId, int awardId) {
            Pair<Long, Integer> record = getRecord(activityId, awardId);
            int count = (record != null ? record.second : 0) + 1;
            prefs.edit().putString(key(activityId, awardId), today() + ":" + count).apply();
            return count;
        }
    }
}
