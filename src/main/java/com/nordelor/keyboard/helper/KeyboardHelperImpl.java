/*
 * Hands out the statistic and coin singletons and owns two face service clients built from the
 * stored service address, one with a 15 second timeout and one with a 60 second timeout. Each
 * client getter first compares the stored address with the one seen at the last init. If the
 * address changed, it rebuilds both clients.
 */
package com.nordelor.keyboard.helper;

import android.content.Context;

import com.nordelor.keyboard.netprofit.NetProfitApi;
import com.nordelor.keyboard.netprofit.NetProfitManager;
import com.nordelor.keyboard.statistic.StatisticManager;
import com.nordelor.keyboard.statistic.StatisticProvider;
import com.nordelor.keyboard.store.faceapi.FaceApiClient;

/**
 * Built by CoolKeyboardApplication.onCreate in every process, then init().
 */
public class KeyboardHelperImpl implements KeyboardHelper {
    private static final long DETECT_TIMEOUT_SECONDS = 15;
    private static final long GENERATE_TIMEOUT_SECONDS = 60;

    private final Context context;
    private FaceApiClient faceDetectClient;
    private FaceApiClient faceGenerateClient;
    private String faceApiUrl;

    public KeyboardHelperImpl(Context context) {
        this.context = context;
    }

    public void init() {
        faceDetectClient = FaceApiClient.fromSettings(context, DETECT_TIMEOUT_SECONDS);
        faceGenerateClient = FaceApiClient.fromSettings(context, GENERATE_TIMEOUT_SECONDS);
        // Remembered so checkFaceApiUrl can tell when the setting changes. Before the first init
        // it is null, so the first getter call builds the clients itself.
        faceApiUrl = faceApiUrl();
    }

    /** The clients are made again when the service address setting has changed since. */
    private void checkFaceApiUrl() {
        if (!faceApiUrl().equals(faceApiUrl)) {
            init();
        }
    }

    private String faceApiUrl() {
        // Falls back to FaceApiClient.DEFAULT_URL when nothing is stored.
        return context.getSharedPreferences(FaceApiClient.PREFS, Context.MODE_PRIVATE)
                .getString(FaceApiClient.KEY_URL, FaceApiClient.DEFAULT_URL);
    }

    @Override
    public StatisticProvider getInstance() {
        return StatisticManager.getInstance();
    }

    @Override
    public NetProfitApi getNetProfitApi() {
        return NetProfitManager.getInstance();
    }

    @Override
    public FaceApiClient getFaceDetectClient() {
        checkFaceApiUrl();
        return faceDetectClient;
    }

    @Override
    public FaceApiClient getFaceGenerateClient() {
        checkFaceApiUrl();
        return faceGenerateClient;
    }
}
