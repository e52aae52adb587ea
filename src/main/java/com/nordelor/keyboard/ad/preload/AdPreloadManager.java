/*
 * Registers ad module 1007 with placement 8434 as soon as the singleton is created. The module's
 * onCreated callback attaches a plain lifecycle adapter, the preload ad set, the testMode flag,
 * both enforce flags, a TouTiao slot sized 1080 by 1920 and a default requestor. Nothing in the
 * class starts a load or reads an ad. release destroys the module and clears the singleton, so a
 * later getInstance registers it again.
 */
package com.nordelor.keyboard.ad.preload;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

/**
 * 预加载广告
 */
public class AdPreloadManager {
    private AdModule adLoader;
    private int placementId = 8434;
    /**
     * Starts false and is passed to setAbOpen each time configure runs.
     */
    private boolean testMode = false;
    private static AdPreloadManager instance;


    private AdPreloadManager() {
        // Building the instance registers the module immediately.
        loadAd();
    }

    public static AdPreloadManager getInstance() {
        if (instance == null) {
            synchronized (AdPreloadManager.class) {
                if (instance == null) {
                    instance = new AdPreloadManager();
                }
            }
        }
        return instance;
    }

    private void loadAd() {
        // All module setup happens inside onCreated: the listener, the configuration and the
        // requestor.
        adLoader = AdManager.getInstance().initModule(1007, placementId, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule adModule) {
                adModule.addLifecycleListener(new AdCallbackAdapter());
                adModule.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration adConfig) {
                        adConfig.setSupportAdSet(AdConstants.getPreloadSupportAdSet());
                        adConfig.setAbOpen(testMode);
                        adConfig.setClickEnforceInvalid(true);
                        adConfig.setShowEnforceInvalid(true);
                        // Unlike the open-screen slot, no ad count is set here. Deep links are
                        // supported and images are accepted at 1080 by 1920.
                        TouTiaoAdCfg touTiaoConfig = new TouTiaoAdCfg(new AdSlot.Builder().setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build());
                        adConfig.setTouTiaoConfig(touTiaoConfig);
                    }
                });

                AdRequestConfig requestConfig = new AdRequestConfig();
                adModule.setRequestor(new AdRequestWrapper(requestConfig));
            }

            
            // No cleanup is needed when the module is released.
            public void onModuleRelease(AdModule adModule) {

            }
        });
    }

    public void release() {
        AdManager.getInstance().destroyModule(1007);
        // Clearing instance after destroying module 1007 means the next getInstance registers the
        // module again.
        instance = null;
    }

}
