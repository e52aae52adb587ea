package com.nordelor.keyboard.netprofit.h5.helper;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.nordelor.keyboard.ad.AbsAdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The turntable's full-screen video: watching it to the end (closing it) gives more draws. Loaded
 * when the page opens and again after a draw that offers it; the bridge shows it and hears when it
 * is closed.
 */
public class TurntableView extends AbsAdManager {

    /** Ad module and placement of the turntable's video. */
    public static final int MODULE_ID = 1048;
    public static final int VIRTUAL_ID = 8778;

    private Function0<Unit> onAdReward;

    public TurntableView(Context context) {
        super(context, MODULE_ID, VIRTUAL_ID, "TurntableView");
    }

    public void init() {
        prepareModule();
    }

    public void load() {
        requestAd();
    }

    @Override
    public void initModule(AdModule module, AdLifeCycle adLifeCycle) {
        super.initModule(module, adLifeCycle);
        module.updateConfig(config -> {
            config.setVirtualId(VIRTUAL_ID);
            config.setClickEnforceInvalid(true);
            config.setShowEnforceInvalid(true);
            config.setTouTiaoConfig(new TouTiaoAdCfg(new AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(1)
                    .build()));
        });
        module.setRequestor(new AdRequestWrapper(new AdRequestConfig()));
    }

    public AdSource getRewardAd() {
        return getAdData();
    }

    public void setOnAdRewardListener(Function0<Unit> listener) {
        onAdReward = listener;
    }

    /** A draw offered the video: have the next one ready. */
    public void onRewardVideoAward() {
        requestAd();
    }

    @Override
    public void onAdClosed(AdConfiguration config, AdSource ad) {
        super.onAdClosed(config, ad);
        if (onAdReward != null) {
            onAdReward.invoke();
            onAdReward = null;
        }
    }

    public void release() {
        onAdReward = null;
        destroy();
    }
}
