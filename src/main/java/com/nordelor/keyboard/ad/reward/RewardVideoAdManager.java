/*
 * Manages one rewarded-video ad module registered with AdManager under key 1026 and created once
 * through a holder-class singleton. The module's listener logs events, and when a video closes it
 * posts a net-profit event on RxBus and reloads at once. requestRewardVideo wraps a single load in
 * an RxJava Observable: it attaches a per-request listener and triggers refreshAd. The first
 * loaded ad becomes onNext and a failure becomes onError. On the main thread it shows the ad on
 * the MoneyView's activity and detaches the listener when the stream ends. refreshAd checks the
 * "net_profit_switch" setting before every load.
 */
package com.nordelor.keyboard.ad.reward;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.RewardVideoAdData;
import com.nordelor.keyboard.common.util.ScreenUtilHolder;
import com.nordelor.keyboard.netprofit.event.NetProfitEvent;
import com.nordelor.keyboard.new_store.ui.money.MoneyView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.sylario.coolkeyboard.base.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RewardVideoAdManager {
  /**
   * The application context is used, so the singleton holds no activity; it supplies the screen
   * size for the ad configuration.
   */
  private final Context context;

  private AdModule adSession;
  /**
   * Passed as the second initModule argument, the position where the interstitial manager passes
   * its default virtual id.
   */
  private int adSlotId;

  /**
   * Holds the most recent request's listener and is overwritten by each request; removal uses the
   * per-request array instead.
   */
  private AdLoadListener adListener;

  private RewardVideoAdManager() {
    this.adSlotId = 8568;
    this.context = CoolKeyboardApplication.getAppContext();

    initAd();
  }

  /**
   * The JVM initialises this holder class on the first getInstance call, so the manager is created
   * lazily and once, without explicit locking.
   */
  private static class InstanceHolder {
    private static RewardVideoAdManager instance = new RewardVideoAdManager();
  }

  public static RewardVideoAdManager getInstance() {
    return RewardVideoAdManager.InstanceHolder.instance;
  }

  private void initAd() {
    final AdLoadListener loadListener = new AdLoadListener() {
      @Override
      public void onAdLoadStart(int path, String code, AdConfiguration config) {
        if (path == 1) {
          DebugLog.debug("RewardVideoAdManager", "\u5f00\u59cb\u8bf7\u6c42\u5e7f\u544a");
        }
      }

      @Override
      public void onAdLoaded(int type, AdSource ad, boolean success, AdConfiguration config) {
        DebugLog.debug("RewardVideoAdManager", "\u5e7f\u544a\u8bf7\u6c42\u6210\u529f\uff1a" + ad);
      }

      @Override
      public void onAdLoadFailed(int type, String code, AdConfiguration config) {
        DebugLog.debug("RewardVideoAdManager", "\u5e7f\u544a\u8bf7\u6c42\u5931\u8d25\uff0c\u539f\u56e0\uff1a" + code);
      }

      @Override
      public void onAdShown(AdConfiguration config, AdSource ad) {
        DebugLog.debug("RewardVideoAdManager", "\u6fc0\u52b1\u89c6\u9891\u64ad\u653e");
      }

      @Override
      public void onAdClicked(AdConfiguration config, AdSource ad) {
        DebugLog.debug("RewardVideoAdManager", "\u6fc0\u52b1\u89c6\u9891\u88ab\u70b9\u51fb");
      }

      // The cast means any ad closing on this module must be a RewardVideoAdData. The event is
      // delivered 200 ms later, and refreshAd starts loading the next video right away.
      @Override
      public void onAdClosed(AdConfiguration config, AdSource ad) {
        DebugLog.debug("RewardVideoAdManager", "\u6fc0\u52b1\u89c6\u9891\u5173\u95ed");
        com.sylario.coolkeyboard.base.rx.RxBus
            .getInstance()
            .postDelayed(new NetProfitEvent(((RewardVideoAdData) ad).getNetProfit()), 200L);
        refreshAd();
      }
    };
    // Key 1026 is repeated in refreshAd's getModule and loadModule calls; those calls must keep
    // the same value to reach this module.
    adSession = AdManager.getInstance().initModule(1026,
        adSlotId, new AdLoadCallback() {
          @Override
          public void onCreated(AdModule module) {
            module.addLifecycleListener(new AdCallbackAdapter());
            module.addLifecycleListener(loadListener);
            module.updateConfig(new AdConfigCallback() {
              @Override
              public void configure(AdConfiguration config) {
                // Asks for one ad with orientation 1 and an image size equal to the full screen
                // width and height.
                TouTiaoAdCfg toutiao = new TouTiaoAdCfg(
                    new AdSlot.Builder()
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setOrientation(1)
                        .setImageAcceptedSize(ScreenUtilHolder.width(context),
                            ScreenUtilHolder.height(context))
                        .build());

                config.setVirtualId(AdConstants.getRewardVideoVirtualId());
                config.setClickEnforceInvalid(true);
                config.setShowEnforceInvalid(true);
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

  /**
   * When the switch is off nothing loads, so a pending requestRewardVideo gets no ad callback and
   * ends through its 5-second timeout.
   */
  public void refreshAd() {
    if (!AdSwitch.isAdEnabled("net_profit_switch",
        AdManager.getInstance().getModule(1026), true)) {
      DebugLog.debug("RewardVideoAdManager", "\u5e7f\u544a\u5f00\u5173\u4e3a\u5173\uff0c\u4e0d\u52a0\u8f7d\u5e7f\u544a");
      return;
    }
    AdManager.getInstance().loadModule(1026);
  }

  public void requestRewardVideo(final MoneyView moneyView, final int type) {
    // A one-element array lets the subscribe body and the observer share the same listener
    // reference, because captured locals must be effectively final.
    final AdLoadListener[] requestListener = new AdLoadListener[1];
    Observable.create(new ObservableOnSubscribe<RewardVideoAdData>() {
      @Override
      public void subscribe(final ObservableEmitter<RewardVideoAdData> rewardVideoAdDataObservableEmitter)
          throws Exception {
        // The field holds the latest listener; each request keeps its own reference for the
        // terminal callbacks to remove.
        adListener = requestListener[0] = new AdLoadListener() {
          @Override
          public void onAdLoaded(int path, AdSource ad, boolean success, AdConfiguration config) {
            // Only type 102 is emitted; any other loaded type becomes an error. onNext followed by
            // onComplete ends the stream after the first ad.
            if (ad.getType() == 102) {
              RewardVideoAdData rewardData = (RewardVideoAdData) ad;
              rewardVideoAdDataObservableEmitter.onNext(rewardData);
              rewardVideoAdDataObservableEmitter.onComplete();
            } else {
              rewardVideoAdDataObservableEmitter.onError(new Exception("on ad load fail"));
            }
          }

          @Override
          public void onAdLoadFailed(int path, String code, AdConfiguration config) {
            rewardVideoAdDataObservableEmitter.onError(new Exception("on ad load fail"));
          }
        };

        // The listener is attached before refreshAd so the callbacks of the load it triggers are
        // not missed.
        adSession.addLifecycleListener(adListener);
        refreshAd();
      }
    })
        .timeout(5, TimeUnit.SECONDS)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Observer() {
          @Override
          public void onSubscribe(Disposable d) {
            // The loading view is shown as soon as the stream is subscribed, before any ad
            // result is known.
            moneyView.showLoading();
            DebugLog.debug("RewardVideoAdManager", "onSubscribe");
          }

          @Override
          public void onNext(Object o) {
            RewardVideoAdData rewardAd = (RewardVideoAdData) o;
            showRewardAd(rewardAd);
          }

          private void showRewardAd(RewardVideoAdData rewardAd) {
            DebugLog.debug("RewardVideoAdManager", "onNext");
            // The ad is shown on the MoneyView's activity, and type is forwarded unchanged;
            // onComplete follows and refreshes the view.
            rewardAd.show(moneyView.getActivity2(), type);

          }

          @Override
          public void onError(Throwable e) {
            moneyView.refresh();
            // Both terminal callbacks remove this request's listener; without that, each request
            // would leave one attached to the module for every later load.
            adSession.removeLifecycleListener(requestListener[0]);
            DebugLog.debug("RewardVideoAdManager", "onError" + e);
            ToastUtil.show("\u52a0\u8f7d\u5931\u8d25");
          }

          @Override
          public void onComplete() {
            DebugLog.debug("RewardVideoAdManager", "onComplete");
            moneyView.refresh();
            // After a successful show, this removes the request listener, while the module-level
            // listener from initAd stays attached for close handling.
            adSession.removeLifecycleListener(requestListener[0]);
          }
        });
  }
}
