/*
 * Keeps one lazily created ad module for an interstitial on a settings screen, registered with the
 * shared AdManager under slot 1014. The constructor creates the module, and its creation callback
 * attaches a base adapter and the logging and statistics listener and fills in the ad
 * configuration. loadAd re-reads the ad switch into adEnabled, may override the virtual id, and
 * asks AdManager to load the slot. showAd then takes whatever AdManager holds for that slot and
 * shows it if it is one of two supported types. destroy tears the module down and clears the
 * singleton, so the next getInstance builds a new one.
 */
package com.nordelor.keyboard.ad.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo;
import com.nordelor.keyboard.ad.adsdk.result.GdtInterstitialSource;
import com.nordelor.keyboard.ad.virtualid.VirtualAdIdResolver;
import com.nordelor.keyboard.frame.GeneralPreferences;
import com.nordelor.keyboard.statistic.CameraStatistic;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

public class SettingInterstitialAdManager {

  /**
   * Cleared by destroy, so a getInstance call after destroy constructs a new manager and a new
   * module.
   */
  private static SettingInterstitialAdManager instance;
  private AdModule adSession;
  /**
   * Key for every AdManager call here (initModule, loadModule, getAd, releaseAds, destroyModule),
   * so all of them address the same module.
   */
  private final int slotId = 1014;
  /**
   * Starts true and is overwritten on each loadAd; showAd and the module's configure callback both
   * read it, so a showAd before any loadAd still goes on to the AdManager lookup.
   */
  private boolean adEnabled = true;
  private AdLoadListener adListener = new AdLoadListener() {
    @Override
    public void onAdLoadStart(int path, String code, AdConfiguration config) {
      if (path == 1) {
        DebugLog.debug("SettingInterstitial", "\u5f00\u59cb\u8bf7\u6c42\u8bbe\u7f6e\u9875\u63d2\u5c4f\u5e7f\u544a");
      }
    }

    @Override
    public void onAdLoaded(int type, AdSource ad, boolean success, AdConfiguration config) {
      if (!success) {
        DebugLog.debug("SettingInterstitial",
            "\u8bbe\u7f6e\u9875\u63d2\u5c4f\u5e7f\u544a\u8bf7\u6c42\u6210\u529f\uff1a" + ad);
      }
    }

    @Override
    public void onAdLoadFailed(int type, String code, AdConfiguration config) {
      DebugLog.debug("SettingInterstitial",
          "\u8bbe\u7f6e\u9875\u63d2\u5c4f\u5e7f\u544a\u8bf7\u6c42\u5931\u8d25\uff0c\u539f\u56e0\uff1a" + code);
    }

    @Override
    public void onAdShown(AdConfiguration config, AdSource ad) {
      DebugLog.debug("SettingInterstitial", "\u8bbe\u7f6e\u9875\u63d2\u5c4f\u5e7f\u544a\u5c55\u793a" + ad);
      // The first-show flag is sent with the statistic and then cleared in GeneralPreferences, so
      // only the first show is reported as first and later shows send false.
      boolean statistics = GeneralPreferences.getInstance().isFirstCamSettingInterstitialShow();
      CameraStatistic.sendCameraFront(statistics, ad.getRealId());
      if (statistics) {
        GeneralPreferences.getInstance().setFirstCamSettingInterstitialShow(false);
      }
    }

    @Override
    public void onAdClicked(AdConfiguration config, AdSource ad) {
      DebugLog.debug("SettingInterstitial", "\u8bbe\u7f6e\u9875\u63d2\u5c4f\u5e7f\u544a\u88ab\u70b9\u51fb");
      // Same first-time pattern as for shows, using a separate preference so clicks and shows are
      // tracked independently.
      boolean statistics = GeneralPreferences.getInstance().isFirstCamSettingInterstitialClick();
      CameraStatistic.sendCameraBack(statistics, ad.getRealId());
      if (statistics) {
        GeneralPreferences.getInstance().setFirstCamSettingInterstitialClick(false);
      }
    }
  };

  private SettingInterstitialAdManager() {
    initAd();
  }

  public static SettingInterstitialAdManager getInstance() {
    // The outer check skips locking once the instance exists; the inner check stops two threads
    // that both saw null from each constructing a manager.
    if (instance == null) {
      synchronized (SettingInterstitialAdManager.class) {
        if (instance == null) {
          instance = new SettingInterstitialAdManager();
        }
      }
    }
    return instance;
  }

  private void initAd() {
    adSession = createAdSession(slotId, 8472);
  }

  /**
   * The module is configured inside onCreated rather than after initModule returns; sessionId
   * becomes the key that loadModule and getAd later use.
   */
  private AdModule createAdSession(int sessionId, final int virtualId) {
    return AdManager.getInstance().initModule(sessionId, virtualId, new AdLoadCallback() {
      @Override
      public void onCreated(AdModule module) {
        module.addLifecycleListener(new AdCallbackAdapter());
        module.addLifecycleListener(adListener);
        module.updateConfig(new AdConfigCallback() {
          @Override
          public void configure(AdConfiguration config) {
            // The virtual id set here comes from AdConstants, not from the virtualId argument;
            // loadAd may replace it with a resolved value.
            config.setVirtualId(AdConstants.getSettingInterstitialVirtualId());
            // Copies adEnabled at the time the configuration is built.
            config.setAbOpen(adEnabled);
            config.setClickEnforceInvalid(true);
            config.setShowEnforceInvalid(true);

            // Requests one ad with deep-link support, a 300x300 express view and a 320x320 image,
            // in interstitial express mode.
            TouTiaoAdCfg toutiao = new TouTiaoAdCfg(
                new AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(300, 300)
                    .setImageAcceptedSize(320, 320)
                    .build());
            toutiao.setUseInterstitialAdExpress(true);
            config.setTouTiaoConfig(toutiao);
          }
        });
        AdRequestConfig requestConfig = new AdRequestConfig();
        module.setRequestor(new AdRequestWrapper(requestConfig));
      }

      
      public void onModuleDestroyed(AdModule module) {
      }
    });
  }

  public void loadAd(Activity activity) {
    // The previous value is passed along with the module, and the result is stored so that showAd
    // applies the same decision.
    adEnabled = AdSwitch.isAdEnabled(adSession, adEnabled);
    if (!adEnabled) {
      DebugLog.warn("SettingInterstitial", "ab\u5f00\u5173\u4e3a\u5173\uff0c\u4e0d\u52a0\u8f7d\u5e7f\u544a");
      return;
    }

    // Falls back to 8472 by default; only a different result triggers the config update, otherwise
    // the id set in configure stays.
    final int virtualId = VirtualAdIdResolver
        .getVirtualId("SettingInterstitial",
            "set_screen",
            8472);
    if (virtualId != 8472) {
      // use the configured virtual id when it differs from the default one
      adSession.updateConfig(new AdConfigCallback() {
        @Override
        public void configure(AdConfiguration configuration) {
          DebugLog.debug("SettingInterstitial", "\u66f4\u65b0\u865a\u62dfID\uff1a" + virtualId);
          configuration.setVirtualId(virtualId);
        }
      });
    }
    DebugLog.debug("SettingInterstitial", "\u52a0\u8f7d\u5e7f\u544a: virtualId = " + virtualId);
    // Loading goes through AdManager by slot id, and the loaded ad is later picked up by showAd
    // through getAd with the same id.
    AdManager.getInstance().loadModule(slotId, activity);
  }

  /**
   * Returns true only when the switch is on, an ad of type 105 or 115 is present, and that ad's
   * own show call returns true; a missing ad or any other type returns false.
   */
  public boolean showAd(Activity activity) {
    if (!adEnabled) {
      DebugLog.warn("SettingInterstitial", "ab\u5f00\u5173\u4e3a\u5173\uff0c\u4e0d\u5c55\u793a\u5e7f\u544a");
      return false;
    }

    AdSource ad = AdManager.getInstance().getAd(slotId);
    if (ad != null) {
      // Each type number selects the class it is cast to: 105 goes to BannerAdInfo.show and 115 to
      // GdtInterstitialSource.show2.
      if (ad.getType() == 105) {
        DebugLog.debug("SettingInterstitial", "\u663e\u793a\u7a7f\u5c71\u7532\u63d2\u5c4f\u5e7f\u544a");
        return ((BannerAdInfo) ad).show(activity);
      } else if (ad.getType() == 115) {
        DebugLog.debug("SettingInterstitial", "\u663e\u793a\u5e7f\u70b9\u901a\u63d2\u5c4f\u5e7f\u544a");
        return ((GdtInterstitialSource) ad).show2(activity);
      }

    }
    return false;
  }

  /**
   * Null is ignored; other listeners join adListener on the same module and receive the same
   * lifecycle callbacks.
   */
  public void addAdListener(AdLifeCycle listener) {
    if (listener != null) {
      adSession.addLifecycleListener(listener);
    }
  }

  public void removeAdListener(AdLifeCycle listener) {
    if (listener != null) {
      adSession.removeLifecycleListener(listener);
    }
  }

  public void preloadAd() {
    AdManager.getInstance().releaseAds(slotId);
  }

  /**
   * The internal listener is detached before the module is destroyed. This object keeps its
   * destroyed adSession, so callers should use getInstance afterwards instead of a kept reference.
   */
  public void destroy() {
    adSession.removeLifecycleListener(adListener);
    adListener = null;
    AdManager.getInstance().destroyModule(slotId);
    instance = null;
  }

}
