/*
 * Keeps one shared manager for the coin-reward screen's rewarded video ad. The constructor
 * registers module 1035 on slot 8695 through AdManager, attaching a logging listener, a config
 * callback and a requestor. loadRewardAd asks AdManager to load that module when the switch check
 * allows it. showRewardAd wraps a one-off load in an RxJava Observable that emits the loaded ad or
 * fails after five seconds, then shows the ad on the main thread and restores the view. Closing a
 * shown ad posts its net profit on RxBus and starts the next preload, so the module is refilled
 * between views.
 */
package com.nordelor.keyboard.ad.coinreward;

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
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.netprofit.event.NetProfitEvent;
import com.nordelor.keyboard.new_store.ui.money.MoneyView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.rx.RxBus;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 领金币界面激励广告管理类
 *
 */
public class ReceiveCoinRewardAdManager {

    /**
     * Built by the first getInstance call and never replaced afterwards, since only getInstance
     * assigns it and only while it is null.
     */
    private static ReceiveCoinRewardAdManager sInstance;

    /**
     * Read only once, in initRewardAd, where it is passed with module id 1035 to
     * AdManager.initModule.
     */
    private int adSlotId = 8695;

    /**
     * Module handle returned by initModule; loadRewardAd passes it to the switch check, and
     * showRewardAd adds and removes its per-call listeners on it.
     */
    private AdModule rewardAdLoader;
    private Context context;
    private AdLoadListener rewardListener;


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager, which would register module 1035 twice.
     */
    public static ReceiveCoinRewardAdManager getInstance() {
        if (null == sInstance) {
            synchronized (ReceiveCoinRewardAdManager.class) {
                if (null == sInstance) {
                    sInstance = new ReceiveCoinRewardAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses the application context, so the manager holds no activity; module registration happens
     * here, so it runs once for the single instance.
     */
    private ReceiveCoinRewardAdManager() {
        context = CoolKeyboardApplication.getAppContext();
        initRewardAd();
    }

    private void initRewardAd() {
        // Long-lived listener that stays on the module for every load; apart from onAdClosed it
        // only logs.
        AdLoadListener l = new AdLoadListener() {

            @Override
            public void onAdLoadStart(int reason, String detail, AdConfiguration adConfig) {
                // Only reason 1 is logged as a request start; other reason values pass silently.
                if (reason == 1) {
                    DebugLog.log("ReceiveCoinRewardAdMgr", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int reason, AdSource ad, boolean stayed, AdConfiguration adConfig) {
                DebugLog.log("ReceiveCoinRewardAdMgr", "广告请求成功：" + ad);
            }

            @Override
            public void onAdLoadFailed(int reason, String detail, AdConfiguration adConfig) {
                DebugLog.log("ReceiveCoinRewardAdMgr", "广告请求失败，原因：" + detail);
            }

            @Override
            public void onAdPlayFinished(AdConfiguration adConfig, AdSource ad) {
                DebugLog.log("ReceiveCoinRewardAdMgr", "激励视频播放");
            }

            @Override
            public void onAdClicked(AdConfiguration adConfig, AdSource ad) {
                DebugLog.log("ReceiveCoinRewardAdMgr", "激励视频被点击");
            }

            @Override
            public void onAdClosed(AdConfiguration adConfig, AdSource ad) {
                DebugLog.log("ReceiveCoinRewardAdMgr", "激励视频关闭");
                // The cast requires every ad closed from this module to be a RewardVideoAdData;
                // its net profit goes out on RxBus before the next preload is started below.
                RxBus.getInstance().post(new NetProfitEvent(((RewardVideoAdData) ad).getNetProfit()), 200L);

                //预加载下一个广告
                loadRewardAd();
            }
        };

        // Module id 1035 here must match the id used in loadRewardAd, or loads would go to a
        // module that has none of these listeners or config.
        rewardAdLoader = AdManager.getInstance().initModule(1035, adSlotId, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule am) {
                am.addLifecycleListener(new AdCallbackAdapter());
                am.addLifecycleListener(l);

                am.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration configuration) {
                        // Asks for one ad per request with deep links on and orientation 1, with
                        // the accepted image size set to the full screen width and height of the
                        // app context.
                        TouTiaoAdCfg touTiaoAdCfg = new TouTiaoAdCfg(new AdSlot.Builder()
                                .setSupportDeepLink(true)
                                .setAdCount(1)
                                .setOrientation(1)
                                .setImageAcceptedSize(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))
                                .build());
                        configuration.setSupportAdSet(AdConstants.getRewardAdSet());
                        configuration.setClickEnforceInvalid(true);
                        configuration.setShowEnforceInvalid(true);
                        configuration.setTouTiaoConfig(touTiaoAdCfg);
                    }
                });


                // A fresh request config wrapped as the requestor; unlike the 1004 module in
                // RamClearAdManager, no AdRequestBridge is placed around it.
                AdRequestConfig adRequestConfig = new AdRequestConfig();
                AdRequestWrapper adRequestWrapper = new AdRequestWrapper(adRequestConfig);
                am.setRequestor(adRequestWrapper);

            }

            
            public void onRelease(AdModule am) {

            }
        });
    }

    /**
     * When the switch check fails nothing is requested, so a showRewardAd waiting on this load
     * ends through its five-second timeout and the failure toast, unless another load reaches its
     * listener first.
     */
    public void loadRewardAd() {
        if (!AdSwitch.isAdEnabled("net_profit_switch", rewardAdLoader, true)) {
            DebugLog.log("ReceiveCoinRewardAdMgr", "广告开关为关，不加载广告");
            return;
        }

        AdManager.getInstance().loadModule(1035);
    }


    /**
     * 显示激励视频广告
     */
    public void showRewardAd(MoneyView xiaoquView, int rewardNum) {
        // Each call registers a new listener and keeps its own handle to it, so overlapping calls
        // each remove only their own listener.
        final AtomicReference<AdLoadListener> callListener = new AtomicReference<>();
        // Because of subscribeOn, subscribe runs on an io thread, so listener registration and the
        // load call happen off the caller's thread; because of observeOn, results arrive on the
        // main thread. The timeout turns five seconds without an ad into onError.
        Observable.create(new ObservableOnSubscribe<RewardVideoAdData>() {
            @Override
            public void subscribe(ObservableEmitter<RewardVideoAdData> observableEmitter) throws Exception {
                AdLoadListener listener = new AdLoadListener(){
                    @Override
                    public void onAdLoaded(int reason, AdSource ad, boolean stayed, AdConfiguration adConfig) {
                        // Only an ad of type 102 counts as success and is emitted, then the stream
                        // completes; any other type ends it with an error. Any ad this module
                        // loads during the wait reaches this listener, not only one from this
                        // call's request.
                        if(ad.getType() == 102){
                            observableEmitter.onNext((RewardVideoAdData) ad);
                            observableEmitter.onComplete();
                        }else{
                            observableEmitter.onError(new Exception("on ad load fail"));
                        }
                    }

                    @Override
                    public void onAdLoadFailed(int reason, String detail, AdConfiguration adConfig) {
                        observableEmitter.onError(new Exception("on ad load fail"));
                    }
                };

                rewardListener = listener;
                callListener.set(listener);
                rewardAdLoader.addLifecycleListener(listener);
                //发起加载
                loadRewardAd();

            }
            }).timeout(5L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<RewardVideoAdData>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The loading view is shown as soon as the subscription starts, before any
                    // ad arrives.
                    xiaoquView.showLoading();
                    DebugLog.log("ReceiveCoinRewardAdMgr", "onSubscribe");
                }

                @Override
                public void onNext(RewardVideoAdData ad) {
                    DebugLog.log("ReceiveCoinRewardAdMgr", "onNext");
                    // The emitter completes right after this single onNext, so onComplete
                    // refreshes the view and drops the listener as soon as show returns.
                    ad.show(xiaoquView.getActivity2(), rewardNum);
                }

                @Override
                public void onError(Throwable e) {
                    // Reached on a load failure, an ad of another type, or the five-second
                    // timeout; removing this call's listener keeps it from firing on later loads.
                    xiaoquView.refresh();
                    rewardAdLoader.removeLifecycleListener(callListener.get());
                    DebugLog.log("ReceiveCoinRewardAdMgr", "onError" + e);

                    ToastUtil.show("加载失败");
                }

                @Override
                public void onComplete() {
                    DebugLog.log("ReceiveCoinRewardAdMgr", "onComplete");
                    xiaoquView.refresh();
                    // Removing the listener here keeps later loads of the module, such as the
                    // preload started on close, from reaching an emitter that has already
                    // completed.
                    rewardAdLoader.removeLifecycleListener(callListener.get());
                }
            });

    }
}
