package com.nordelor.keyboard.helper;

import com.nordelor.keyboard.netprofit.NetProfitApi;
import com.nordelor.keyboard.statistic.StatisticProvider;
import com.nordelor.keyboard.store.faceapi.FaceApiClient;

/**
 * The app-wide services that CoolKeyboardApplication.getKeyboardManager() hands out.
 */
public interface KeyboardHelper {

    /** Statistic records and their sending. */
    StatisticProvider getInstance();

    /** Coins: account, events, awards and withdrawals. */
    NetProfitApi getNetProfitApi();

    /** Client of the face-detect service. */
    FaceApiClient getFaceDetectClient();

    /** Client of the aging-report service, which answers more slowly. */
    FaceApiClient getFaceGenerateClient();
}
