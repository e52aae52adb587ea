/*
 * Loads a rewarded-video ad through a shared ad module and shows it in a given activity.
 * initModule sets up the module with a vertical, single-ad slot sized to the full screen, click
 * and show enforcement, a virtual id and a fresh requestor. loadAndShow wraps one load in an
 * RxJava Observable: it registers a lifecycle listener on the module, calls loadAd, and turns the
 * listener's callbacks into one emission or an error. A main-thread observer then shows the ad,
 * manages the loading indicator and removes the listener. When the ad closes, onAdClosed posts a
 * NetProfitEvent carrying the ad's netProfit on RxBus.
 */
package com.nordelor.keyboard.ad.cardgame

import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.nordelor.keyboard.ad.AbsAdManager
import com.nordelor.keyboard.ad.AdSwitch
import com.nordelor.keyboard.ad.adsdk.AdManager
import com.nordelor.keyboard.ad.adsdk.AdModule
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener
import com.nordelor.keyboard.ad.adsdk.config.AdConstants
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.RewardVideoAdData
import com.nordelor.keyboard.common.util.ScreenUtil
import com.nordelor.keyboard.netprofit.event.NetProfitEvent
import com.nordelor.keyboard.ui.frame.DebugLog
import com.cs.bd.ad.sdk.TouTiaoAdCfg
import com.sylario.coolkeyboard.base.base.BaseActivity
import com.sylario.coolkeyboard.base.rx.RxBus
import com.sylario.coolkeyboard.base.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CardGameRewardVideoAdMgr : AbsAdManager {

    /**
     * Holds the listener from the most recent loadAndShow call; each call overwrites it and
     * nothing here clears it.
     */
    var adListener: AdLoadListener? = null

    constructor(context: Context) : super(context, 1047, 8773, "CardGameRewardVideoAdMgr")

    override fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(module, adLifeCycle)
        // The slot asks for one ad in vertical orientation with deep links allowed, and accepts
        // images up to the full screen width and height.
        module.updateConfig { configuration ->
            val ttAdConfig = TouTiaoAdCfg(AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .setImageAcceptedSize(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))
                    .build())
            configuration.setVirtualId(AdConstants.cardGameVirtualId())
            configuration.setClickEnforceInvalid(true)
            configuration.setShowEnforceInvalid(true) //开启展示控制
            configuration.setTouTiaoConfig(ttAdConfig)
        }
        val requestConfig = AdRequestConfig()
        module.setRequestor(AdRequestWrapper(requestConfig))
    }

    override fun onAdClosed(configuration: AdConfiguration?, source: AdSource?) {
        super.onAdClosed(configuration, source)
        // Precondition: the closed source is a RewardVideoAdData, or the cast throws; the event is
        // posted with the second argument 200.
        RxBus.getInstance().post(NetProfitEvent((source as RewardVideoAdData).netProfit), 200)
    }

    fun loadAd() {
        // When AdSwitch reports "net_profit_switch" off, nothing is loaded, so a pending
        // loadAndShow gets no callback and ends only through its 5-second timeout.
        if (!AdSwitch.isAdEnabled("net_profit_switch", module, true)) {
            DebugLog.log(tag, "广告开关为关，不加载广告")
            return
        }
        // The global AdManager performs the load by adType; results arrive through listeners added
        // to module.
        AdManager.getInstance().loadModule(adType)
    }

    fun loadAndShow(activity: BaseActivity, position: Int) {
        // Captured by the Observable body and read by the observer, so the same listener instance
        // is removed whether the stream completes or fails.
        var callListener: AdLoadListener? = null
        // The body runs on the io scheduler; if neither callback fires within 5 seconds, timeout
        // delivers a TimeoutException to onError, which hides loading and shows the toast.
        Observable.create(ObservableOnSubscribe<RewardVideoAdData> { emitter ->
            val listener = object : AdLoadListener() {
                override fun onAdLoaded(virtualId: Int, data: AdSource, cached: Boolean, configuration: AdConfiguration) {
                    // Only a source of type 102 is treated as a rewarded video; any other type
                    // becomes an error.
                    if (data.type == 102) {
                        emitter.onNext(data as RewardVideoAdData)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Exception("on ad load fail"))
                    }
                }

                override fun onAdLoadFailed(virtualId: Int, msg: String, configuration: AdConfiguration) {
                    emitter.onError(Exception("on ad load fail"))
                }
            }
            adListener = listener
            callListener = listener
            // The listener is added before loadAd so a callback fired during the load still
            // reaches the emitter; with a null module none is added and the call ends by timeout.
            module?.addLifecycleListener(listener)
            loadAd()
        })
                .timeout(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<RewardVideoAdData> {
                    override fun onSubscribe(d: Disposable) {
                        // onSubscribe is not moved by observeOn, so it runs on the thread that
                        // called loadAndShow.
                        activity.showLoading()
                        DebugLog.log(tag, "onSubscribe")
                    }

                    override fun onNext(ttRewardVideoAd: RewardVideoAdData) {
                        DebugLog.log(tag, "onNext")
                        // Runs on the main thread because of observeOn; onComplete follows and
                        // hides the loading indicator.
                        ttRewardVideoAd.show(activity, position)
                    }

                    override fun onError(e: Throwable) {
                        activity.hideLoading()
                        // Removing the listener here keeps it from staying registered on the
                        // module after this attempt has ended.
                        callListener?.let { module?.removeLifecycleListener(it) }
                        DebugLog.log(tag, "onError$e")
                        ToastUtil.show("网络开小差了，请稍后再试~")
                    }

                    override fun onComplete() {
                        DebugLog.log(tag, "onComplete")
                        activity.hideLoading()
                        callListener?.let { module?.removeLifecycleListener(it) }
                    }
                })
    }
}
