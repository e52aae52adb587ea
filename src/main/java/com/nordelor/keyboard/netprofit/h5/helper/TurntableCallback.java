package com.nordelor.keyboard.netprofit.h5.helper;

import android.content.Context;

import com.nordelor.keyboard.ad.videocoin.VideoDoubleCoinRewardAdMgr;
import com.nordelor.keyboard.new_store.ui.money.MoneyView;

/**
 * Doubles a turntable coin prize through the double-coin reward video: loaded when the page
 * opens, shown over the turntable when the user asks to double.
 */
public class TurntableCallback {

    public TurntableCallback(Context context) {
    }

    public void init() {
        VideoDoubleCoinRewardAdMgr.getInstance().loadAd();
    }

    public void startDoubleReward(MoneyView view, int placement) {
        VideoDoubleCoinRewardAdMgr.getInstance().showRewardAd(view, placement);
    }

    public void release() {
        // The double-coin manager is shared by the money tab; nothing here holds the ad.
    }
}
