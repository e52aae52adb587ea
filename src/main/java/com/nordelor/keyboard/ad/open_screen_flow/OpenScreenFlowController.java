/*
 * Routes open-screen ad calls by adSource: 1 goes to OpenScreenFlowAdManager, 2 goes to
 * SettingInterstitialAdManager, and any other value makes each call do nothing or return false.
 * Callers start a load with showAd, then display with showIfReady, and add or remove lifecycle
 * listeners around those calls. pauseAd and release end the cycle for the chosen backend.
 */
package com.nordelor.keyboard.ad.open_screen_flow;

import android.app.Activity;

import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.interstitial.SettingInterstitialAdManager;

/**
 * 开屏信息流广告控制类，在这里区分是要显示开屏信息流广告，还是显示插屏广告
 */

public class OpenScreenFlowController {
    private static OpenScreenFlowController instance;
    /**
     * Starts at 1 and is read by every public method to pick the backend.
     */
    private int adSource = 1;

    public static OpenScreenFlowController getInstance() {
        // Built lazily under a class lock. release clears it, so a later call starts again with
        // adSource 1.
        if (instance == null) {
            synchronized (OpenScreenFlowController.class) {
                if (instance == null) {
                    instance = new OpenScreenFlowController();
                }
            }
        }
        return instance;
    }

    /**
     * Only starts a load for the chosen backend. Display happens in showIfReady.
     */
    public void showAd(Activity activity) {
        if (adSource == 1) {
            // 加载开屏信息流广告
            OpenScreenFlowAdManager.getInstance().prepareAd(activity);
        } else if (adSource == 2) {
            // 加载插屏广告
            SettingInterstitialAdManager.getInstance().loadAd(activity);
        }
    }

    public boolean showIfReady(Activity activity) {
        if (adSource == 1) {
            // A banner dialog is created only when an ad is already loaded. Otherwise nothing is
            // shown and false is returned.
            if (OpenScreenFlowAdManager.getInstance().isAdAvailable()) {
                final OpenScreenFlowBanner openScreenBanner = new OpenScreenFlowBanner(activity);
                openScreenBanner.showIfReady();
                return true;
            }
            return false;
        } else if (adSource == 2) {
            return SettingInterstitialAdManager.getInstance().showAd(activity);
        }
        return false;
    }


    public void addListener(AdLifeCycle lifeCycle) {
        if (adSource == 1) {
            OpenScreenFlowAdManager.getInstance().addListener(lifeCycle);
        } else if (adSource == 2) {
            SettingInterstitialAdManager.getInstance().addAdListener(lifeCycle);
        }
    }

    public void removeListener(AdLifeCycle lifeCycle) {
        if (adSource == 1) {
            OpenScreenFlowAdManager.getInstance().removeListener(lifeCycle);
        } else if (adSource == 2) {
            SettingInterstitialAdManager.getInstance().removeAdListener(lifeCycle);
        }
    }

    /**
     * For source 1 this releases the loaded flow ads. For source 2 it starts a new interstitial
     * preload instead.
     */
    public void pauseAd() {
        if (adSource == 1) {
            OpenScreenFlowAdManager.getInstance().destroy();
        } else if (adSource == 2) {
            SettingInterstitialAdManager.getInstance().preloadAd();
        }
    }


    public void release() {
        if (adSource == 1) {
            OpenScreenFlowAdManager.getInstance().release();
        } else if (adSource == 2) {
            SettingInterstitialAdManager.getInstance().destroy();
        }
        // Cleared after the backend is released, so the next getInstance builds a fresh
        // controller.
        instance = null;
    }

}
