package com.nordelor.keyboard.ad.adsdk.base;

import com.nordelor.keyboard.ad.adsdk.result.AdSource;

import java.util.List;

/**
 * Told what becomes of one request and of the ads it loaded (the SDK's ad objects as keys).
 */
public interface AdRequest {
    void onSuccess(boolean cached, List<AdSource> ads);

    void onFail(int errorCode);

    void onShowed(Object ad);

    void onClicked(Object ad);

    void onClosed(Object ad);

    void onVideoFinished(Object ad);
}
