/*
 * Manages one reward-video ad module for the sign-in reward flow, using the same steps as the
 * doubling manager but with module 1029 and slot 8570. The constructor registers the module with
 * AdManager, and onCreated wires in a logging listener, the ad configuration and a requestor.
 * loadAd gates each load on the "net_profit_switch" switch. fetchAd adds a temporary listener
 * inside an Rx Observable, shows the first accepted ad on the main thread, and reports failure on
 * error or after 5 seconds. Closing an ad posts a delayed NetProfitEvent and preloads the next ad.
 */
package com.nordelor.keyboard.ad.signinview;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.AdSwitch;
import com.nordelor.keyboard.ad.adsdk.AdManager;
import com.nordelor.keyboard.ad.adsdk.AdModule;
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration;
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback;
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback;
import com.nordelor.keyboard.ad.adsdk.config.AdConstants;
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter;
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig;
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.RewardVideoAdData;
import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.netprofit.event.NetProfitEvent;
import com.nordelor.keyboard.new_store.ui.money.MoneyView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.sylario.coolkeyboard.base.rx.RxBus;
import com.sylario.coolkeyboard.base.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * <br> 签到奖励激励广告管理类
 */

public class SignInViewRewardAdMgr {
    /**
     * Assigned once by initAd from initModule; loadAd passes it to the switch check, and fetchAd
     * adds and removes listeners on it.
     */
    private AdModule adLoader;
    /**
     * Holds the listener added by the latest fetchAd call.
     */
    private AdLoadListener loadListener;
    /**
     * Set by getInstance and cleared by release; a later getInstance call therefore builds a new
     * manager and registers module 1029 again.
     */
    private static SignInViewRewardAdMgr instance;
    private Context context;
    /**
     * Paired with module id 1029 in the initModule call.
     */
    private int adSlotId = 8570;

    /**
     * The application context outlives any single screen, and configure uses it for the screen
     * size.
     */
    private SignInViewRewardAdMgr() {
        context = CoolKeyboardApplication.getAppContext();
        initAd();
    }

    /**
     * The lock and the repeated null check keep concurrent first calls to a single construction.
     */
    public static SignInViewRewardAdMgr getInstance() {
        if (instance == null) {
            synchronized (SignInViewRewardAdMgr.class) {
                if (instance == null) {
                    instance = new SignInViewRewardAdMgr();
                }
            }
        }
        return instance;
    }

    private void initAd() {
        // 广告状态回调
        AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onAdLoadStart(int requestType, String adModuleId,
                          AdConfiguration adConfig) {
                // Only a start with requestType 1 produces a log line.
                if (requestType == 1) {
                    DebugLog.log("SignInViewRewardAdMgr", "开始请求广告");
                }
            }

            @Override
            public void onAdLoaded(int requestType, AdSource ads, boolean direct,
                          AdConfiguration adConfig) {
                DebugLog.log("SignInViewRewardAdMgr", "广告请求成功：" + ads);
            }

            @Override
            public void onAdLoadFailed(int requestType, String msg,
                          AdConfiguration adConfig) {
                DebugLog.log("SignInViewRewardAdMgr",
                        "广告请求失败，原因：" + msg);
            }

            @Override
            public void onAdShown(AdConfiguration adConfig, AdSource ads) {
                DebugLog.log("SignInViewRewardAdMgr", "激励视频播放");
            }

            @Override
            public void onAdClicked(AdConfiguration adConfig, AdSource ads) {
                DebugLog.log("SignInViewRewardAdMgr", "激励视频被点击");
            }

            /**
             * 关闭激励视频的回调
             */
            @Override
            public void onAdClosed(AdConfiguration adConfig, AdSource ads) {
                DebugLog.log("SignInViewRewardAdMgr", "激励视频关闭");
                // 延迟发送收益事件，然后预加载下一个广告
                RxBus.getInstance().postDelayed(new NetProfitEvent(((RewardVideoAdData) ads).getNetProfit()), 200L);
                loadAd();
            }
        };
        //创建广告模块，模块就绪后注册回调与配置
        adLoader = AdManager.getInstance().initModule(1029, adSlotId, new AdLoadCallback() {
            @Override
            public void onCreated(AdModule adModule) {
                //拿到module后，往AdModule里注册回调
                adModule.addLifecycleListener(new AdCallbackAdapter());
                //往AdModule注册自定义的AdLoadListener对广告状态进行监听
                adModule.addLifecycleListener(listener);
                //往AdModule内更新广告请求配置
                adModule.updateConfig(new AdConfigCallback() {
                    @Override
                    public void configure(AdConfiguration configuration) {
                        //TouTiao相关配置传入
                        TouTiaoAdCfg adCfg = new TouTiaoAdCfg(
                                new AdSlot.Builder()
                                        .setSupportDeepLink(true).setAdCount(1)
                                        .setOrientation(1)
                                        .setImageAcceptedSize(
                                                ScreenUtil.getScreenWidth(context),
                                                ScreenUtil.getScreenHeight(context))
                                        .build());
                        //广告源相关配置
                        configuration.setVirtualId(AdConstants.getVirtualId(configuration));
                        configuration.setClickEnforceInvalid(true);
                        configuration.setShowEnforceInvalid(true);
                        configuration.setTouTiaoConfig(adCfg);
                    }
                });
                //初始化AdRequest
                AdRequestConfig adRequestConfig = new AdRequestConfig();
                //传入AdRequest包装类到Module中
                adModule.setRequestor(new AdRequestWrapper(adRequestConfig));
            }

            
            public void onModuleReleased(AdModule adModule) {
            }
        });
    }

    /**
     * If the switch check fails, no load starts and no listener fires, so fetchAd then waits out
     * its 5-second timeout.
     */
    public void loadAd() {
        // 检测广告开关
        if (!AdSwitch.isAdEnabled("net_profit_switch", adLoader, true)) {
            DebugLog.log("SignInViewRewardAdMgr", "广告开关为关，不加载广告");
            return;
        }
        AdManager.getInstance().loadModule(1029);
    }

    /**
     * 请求广告数据并显示广告
     *
     * @param ads       用于显示加载状态并提供Activity的视图
     * @param netProfit 广告收益
     */
    public void fetchAd(final MoneyView ads, final int netProfit) {
        // A final array gives the Observer callbacks access to the listener that subscribe creates
        // later.
        final AdLoadListener[] listenerHolder = new AdLoadListener[1];
        //使用rx进行异步处理广告加载
        Observable.create(new ObservableOnSubscribe<RewardVideoAdData>() {
            @Override
            public void subscribe(ObservableEmitter<RewardVideoAdData> emitter) throws Exception {
                //往AdModule中注册自定义的AdLoadListener，以此判断当前请求是否有广告，如果失败即走onError
                loadListener = listenerHolder[0] = new AdLoadListener() {
                    @Override
                    public void onAdLoaded(int requestType, AdSource ads, boolean direct, AdConfiguration adConfig) {
                        if (ads.getType() == 102) {
                            emitter.onNext((RewardVideoAdData) ads);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("on ad load fail"));
                        }
                    }

                    @Override
                    public void onAdLoadFailed(int requestType, String msg, AdConfiguration adConfig) {
                        emitter.onError(new Exception("on ad load fail"));
                    }
                };
                //往AdModule中注册自定义的AdLoadListener，专门用于监听获取广告数据
                adLoader.addLifecycleListener(loadListener);
                //开始加载广告
                loadAd();
            }
        }).timeout(5L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                handleAd((RewardVideoAdData) o);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // onSubscribe runs before subscribe() starts the load, so the loading view is
                // shown before any ad arrives.
                ads.showLoading();
                DebugLog.log("SignInViewRewardAdMgr", "onSubscribe");
            }

            // The ad is shown with the activity from the MoneyView and the caller's netProfit.
            // Completion follows straight after, and onComplete then removes the listener.
            public void handleAd(RewardVideoAdData ad) {
                DebugLog.log("SignInViewRewardAdMgr", "onNext");
                ad.show(ads.getActivity2(), netProfit);
            }

            @Override
            public void onError(Throwable e) {
                // This runs for a module failure, a source type other than 102 or the timeout.
                // Each case refreshes the view, removes this call's listener and shows the toast.
                ads.refresh();
                adLoader.removeLifecycleListener(listenerHolder[0]);
                DebugLog.log("SignInViewRewardAdMgr", "onError" + e);
                ToastUtil.show("加载失败");
            }

            @Override
            public void onComplete() {
                DebugLog.log("SignInViewRewardAdMgr", "onComplete");
                ads.refresh();
                adLoader.removeLifecycleListener(listenerHolder[0]);
            }
        });
    }

    /**
     * Destroys module 1029 and clears the context and the singleton, so the next getInstance call
     * runs initAd again.
     */
    public void release() {
        adLoader = null;
        AdManager.getInstance().destroyModule(1029);
        context = null;
        instance = null;
    }
}
