/*
 * Holds one lazily created manager for a rewarded video ad module. initAd registers the module
 * with a logging listener whose onAdClosed posts the ad's net profit over RxBus after 200 ms and
 * then starts the next load. showRewardAd wraps a one-shot load in an RxJava Observable: it adds a
 * temporary listener, calls loadAd, and shows a type-102 result on the main thread. Any other
 * result, a failed load, or five seconds without a result becomes an error toast. In every case
 * the temporary listener is removed and the MoneyView is refreshed.
 */
package com.nordelor.keyboard.ad.videocoin;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.admob.AdmobConfig;
import com.nordelor.keyboard.ad.adsdk.admob.AdmobOptions;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.RewardVideoAdData;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.new_store.ui.money.MoneyView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.sylario.coolkeyboard.base.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;

public class VideoDoubleCoinRewardAdMgr {

    private static VideoDoubleCoinRewardAdMgr instance;
    /**
     * Application context, used for the screen size requested in the TouTiao slot.
     */
    private Context context;
    /**
     * Module returned by initModule. AdSwitch reads it, and each showRewardAd call adds a listener
     * to it and removes that listener afterwards.
     */
    private AdModule adManager;
    /**
     * Set to 8560 and passed as initModule's second argument. showRewardAd's parameter of the same
     * name is a separate value that goes to show.
     */
    private final int placementId;
    /**
     * Holds the latest showRewardAd listener; removal goes through callListener, not this field.
     */
    private AdLoadListener rewardListener;

    private VideoDoubleCoinRewardAdMgr() {
        placementId = 8560;
        context = CoolKeyboardApplication.getAppContext();
        initAd();
    }

    public static VideoDoubleCoinRewardAdMgr getInstance() {

        if (null == instance) {
            synchronized (VideoDoubleCoinRewardAdMgr.class) {
                if (null == instance) {
                    instance = new VideoDoubleCoinRewardAdMgr();
                }
            }
        }
        return instance;
    }


    private void initAd() {
        AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int placementId, String unitId, AdConfiguration adTag) {
                // Here placementId is the callback's first argument, not the field, and a start is
                // logged only when it equals 1.
                if (placementId == 1) {
                    DebugLog.debug("VideoDoubleCoinRewardAdMgr", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int ad, AdSource adSource, boolean fromCache, AdConfiguration adTag) {
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "广告请求成功：" + adSource);
            }

            @Override
            public void onAdLoadFailed(int ad, String msg, AdConfiguration adTag) {
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "广告请求失败，原因：" + msg);
            }

            @Override
            public void onAdShown(AdConfiguration adTag, AdSource adSource) {
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "激励视频播放");
            }

            @Override
            public void onAdClicked(AdConfiguration adTag, AdSource adSource) {
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "激励视频被点击");
            }

            @Override
            public void onAdClosed(AdConfiguration adTag, AdSource adSource) {
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "激励视频关闭");
                // Casts the closed ad to RewardVideoAdData to read its net profit and posts the
                // event 200 ms later. loadAd then starts loading the next video.
                com.sylario.coolkeyboard.base.rx.RxBus.getInstance().postDelayed(new com.nordelor.keyboard.netprofit.event.NetProfitEvent(((RewardVideoAdData) adSource).getNetProfit()), 200L);
                loadAd();
            }
        };

        // loadAd later loads by 1031, the same value given here as the first argument.
        adManager = AdManager.getInstance().initModule(1031, placementId, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule adModule) {
                adModule.addLifecycleListener(new AdCallbackAdapter());
                adModule.addLifecycleListener(listener);
                AdConfigCallback googleCfg = new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration adTag) {
                        // The slot asks for one vertical ad sized to the full screen width and
                        // height.
                        TouTiaoAdCfg config = new TouTiaoAdCfg(new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setOrientation(TTAdConstant.VERTICAL)
                                .setImageAcceptedSize(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))
                                .build());
                        adTag.setSupportAdSet(AdConstants.getRewardAdSet());
                        adTag.setCacheEnabled(true);
                        adTag.setPreloadEnabled(true);
                        adTag.setTouTiaoConfig(config);
                    }
                };
                adModule.updateConfig(googleCfg);
                AdmobOptions adConfig = new AdmobOptions();
                AdmobConfig admobConfig = new AdmobConfig(adConfig);
                adModule.setAdmobConfig(admobConfig);
            }

            
            public void onRelease(AdModule adModule) {

            }
        });


    }

    public void loadAd() {
        if (!AdSwitch.isAdEnabled("net_profit_switch", adManager, true)) {
            DebugLog.debug("VideoDoubleCoinRewardAdMgr", "广告开关为关，不加载广告");
            return;
        }
        AdManager.getInstance().loadModule(1031);
    }

    public void showRewardAd(final MoneyView moneyView, final int placementId) {
        // The one-element array lets onError and onComplete reach the listener created inside
        // subscribe, so they can remove it.
        final AdLoadListener[] callListener = new AdLoadListener[1];
        // The load starts on an io thread and results arrive on the main thread. timeout(5,
        // SECONDS) turns a missing result into onError with a TimeoutException.
        Observable.create(new ObservableOnSubscribe<RewardVideoAdData>() {
            @Override
            public void subscribe(final ObservableEmitter<RewardVideoAdData> emitter) throws Exception {

                // A new listener is built on each subscription and stored in both the field and
                // the array.
                rewardListener = callListener[0] = new AdLoadListener() {
                    @Override
                    public void onAdLoaded(int id, AdSource adSource, boolean isCache, AdConfiguration adTag) {

                        // any other source type counts as a failed load
                        if (adSource.getType() == 102) {
                            // Emits one item and completes, so later callbacks on this listener no
                            // longer affect the finished stream.
                            emitter.onNext((RewardVideoAdData) adSource);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("on ad load fail"));
                        }
                    }

                    @Override
                    public void onAdLoadFailed(int id, String msg, AdConfiguration adTag) {
                        emitter.onError(new Exception("on ad load fail"));
                    }

                };

                // Added before loadAd so a result delivered during the load call is not missed.
                adManager.addLifecycleListener(rewardListener);

                // If the switch is off, loadAd returns without loading, and nothing ends the
                // stream until the five-second timeout raises an error.
                loadAd();
            }
        }).timeout(5, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<RewardVideoAdData>() {

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Runs on the subscribing thread as the chain starts, before the load begins on
                // the io thread.
                moneyView.showLoading();
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "onSubscribe");
            }

            @Override
            public void onNext(RewardVideoAdData rewardData) {
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "onNext");
                // placementId here is the method argument, handed to show along with the
                // MoneyView's activity.
                rewardData.show(moneyView.getActivity2(), placementId);
            }

            @Override
            public void onError(Throwable e) {
                // Removing the temporary listener here keeps repeated failed attempts from piling
                // up listeners on the module.
                moneyView.refresh();
                adManager.removeLifecycleListener(callListener[0]);
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "onError" + e);
                ToastUtil.show("加载失败");
            }

            @Override
            public void onComplete() {
                DebugLog.debug("VideoDoubleCoinRewardAdMgr", "onComplete");
                // Completion follows right after show returns. Loading the next video is left to
                // the module-wide listener's onAdClosed.
                moneyView.refresh();
                adManager.removeLifecycleListener(callListener[0]);
            }
        });
    }
}
