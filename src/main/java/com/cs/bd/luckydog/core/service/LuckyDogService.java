/*
 * Hosts the SDK in an Android Service and exposes it to other processes through an
 * ILuckyDogService.Stub. A caller passes setup params and an optional slot possibility as JSON
 * strings in the Intent. createIntent builds that Intent, and handle reads it back on start or
 * bind: it sets up the SDK and, for TYPE_SHOW_SLOT, shows the slot. The Binder methods forward to
 * the LuckyDogSdk singleton and return its results as strings. getCredits, getGoods, redeem and
 * getRedeemRecords return null when the request throws.
 */
package com.cs.bd.luckydog.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cs.bd.luckydog.core.LuckyDogSdk;
import com.cs.bd.luckydog.core.RedeemParamsParcel;
import com.cs.bd.luckydog.core.SdkParams;
import com.cs.bd.luckydog.core.SlotPossibility;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.util.JsonUtil;

/**
 * Runs the SDK (LuckyDogSdk) in its own process; the host reaches it through LuckyDogSdk2.
 * Each start or bind carries the host's setup params, with which the SDK is set up here.
 */
public class LuckyDogService extends Service {
    private static final String TAG = "LuckyDogService";
    /** Set up the SDK. */
    public static final int TYPE_SETUP = 0;
    /** Set up, then show the slot of the given possibility. */
    public static final int TYPE_SHOW_SLOT = 1;

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_PARAMS = "params";
    private static final String EXTRA_POSSIBILITY = "possibility";

    /**
     * params and possibility travel as their toString forms and are parsed back with fromJson in
     * handle, so the two forms must stay compatible. A null argument leaves its extra out of the
     * Intent.
     */
    public static Intent createIntent(Context context, int type, @Nullable SdkParams params,
            @Nullable SlotPossibility possibility) {
        Intent intent = new Intent(context, LuckyDogService.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params.toString());
        }
        if (possibility != null) {
            intent.putExtra(EXTRA_POSSIBILITY, possibility.toString());
        }
        return intent;
    }

    public static void start(Context context, int type, @Nullable SdkParams params,
            @Nullable SlotPossibility possibility) {
        // A failure to start the service is only logged, so the caller gets no sign that the
        // service did not start.
        try {
            context.startService(createIntent(context, type, params, possibility));
        } catch (Throwable e) {
            SdkLogger.debugThrowable(TAG, "start: ", e);
        }
    }

    /**
     * Calls from other processes run on this process's Binder threads, not on the main thread.
     */
    private final ILuckyDogService.Stub binder = new ILuckyDogService.Stub() {
        @Override
        public boolean isSetup() {
            return LuckyDogSdk.getInstance().isSetup();
        }

        @Override
        public boolean isReady() {
            return LuckyDogSdk.getInstance().isReady();
        }

        @Override
        public String getCredits() {
            try {
                return LuckyDogSdk.getInstance().requestUserData().toString();
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "getCredits: ", e);
                return null;
            }
        }

        @Override
        public String launchEvent(int event) {
            return LuckyDogSdk.getInstance().launchEvent(event).toString();
        }

        @Override
        public String getGoods(int tab) {
            try {
                // Slot info and redeem records are serialised with JsonUtil, while credits and
                // redeem results use their own toString.
                return JsonUtil.toJson(LuckyDogSdk.getInstance().requestSlotInfo(tab));
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "getGoods: ", e);
                return null;
            }
        }

        @Override
        public String redeem(RedeemParamsParcel params) {
            try {
                return LuckyDogSdk.getInstance().redeem(params).toString();
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "redeem: ", e);
                return null;
            }
        }

        @Override
        public String getRedeemRecords() {
            try {
                return JsonUtil.toJson(LuckyDogSdk.getInstance().requestSlotList());
            } catch (Throwable e) {
                SdkLogger.debugThrowable(TAG, "getRedeemRecords: ", e);
                return null;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives the SDK a chance to set up before any Intent arrives. This matters after a
        // START_STICKY restart, when onStartCommand receives a null Intent and handle returns at
        // once.
        LuckyDogSdk.getInstance().tryAutoSetup(getApplication(), getApplicationContext());
    }

    private void handle(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // Setup runs every time the Intent yields params, so each start that carries params calls
        // setup again. When fromJson yields null, setup is skipped, but TYPE_SHOW_SLOT below is
        // still honoured.
        SdkParams params = SdkParams.fromJson(intent.getStringExtra(EXTRA_PARAMS));
        if (params != null) {
            LuckyDogSdk.getInstance().setup(getApplication(), getApplicationContext(), params);
        }
        // A missing type extra counts as TYPE_SETUP. The slot is shown only for TYPE_SHOW_SLOT
        // with a parsed possibility whose isPlayable is true.
        if (intent.getIntExtra(EXTRA_TYPE, TYPE_SETUP) == TYPE_SHOW_SLOT) {
            SlotPossibility possibility = SlotPossibility.fromJson(intent.getStringExtra(EXTRA_POSSIBILITY));
            if (possibility != null && possibility.isPlayable()) {
                LuckyDogSdk.getInstance().showSlot(possibility);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handle(intent);
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the Intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind Intent is applied only while the SDK is not set up, so params on a later bind are
        // ignored. Starts, by contrast, apply theirs every time.
        if (!LuckyDogSdk.getInstance().isSetup()) {
            handle(intent);
        }
        return binder;
    }
}
