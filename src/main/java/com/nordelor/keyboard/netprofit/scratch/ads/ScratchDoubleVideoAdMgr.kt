/*
 * Loads and shows one reward video ad for a doubling reward, and reports the reward's net profit
 * when the ad is closed. initModule sets up the ad module before any load: one ad per request,
 * sized to the screen, with forced-invalid click and show flags. loadRewardVideo turns the
 * module's listener callbacks into a single RxJava result with a 5-second timeout. It shows the
 * loading view on subscribe, shows the ad on success, and on success or failure refreshes the view
 * and removes that call's listener. loadAd starts a load only when the ad switch allows it.
 */
package com.nordelor.keyboard.netprofit.scratch.ads

import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.nordelor.keyboard.ad.AbsAdManager
import com.nordelor.keyboard.ad.AdSwitch
import com.nordelor.keyboard.ad.adsdk.AdManager
import com.nordelor.keyboard.ad.adsdk.AdModule
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener
import com.nordelor.keyboard.ad.adsdk.config.AdConstants
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.RewardVideoAdData
import com.nordelor.keyboard.common.util.ScreenUtil
import com.nordelor.keyboard.netprofit.event.NetProfitEvent
import com.nordelor.keyboard.new_store.ui.money.MoneyView
import com.nordelor.keyboard.ui.frame.DebugLog
import com.cs.bd.ad.sdk.TouTiaoAdCfg
import com.sylario.coolkeyboard.base.rx.RxBus
import com.sylario.coolkeyboard.base.utils.ToastUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 刮刮乐双倍视频广告管理类
 */
class ScratchDoubleVideoAdMgr(context: Context) : AbsAdManager(context, 1042, 8773, "ScratchDoubleVideoAdMgr") {

    override fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(module, adLifeCycle)
        module.updateConfig(object : AdConfigCallback {
            override fun configure(configuration: AdConfiguration) {
                // Each request asks for one ad at the device's full screen width and height, so
                // the size follows the screen the keyboard runs on.
                val tTAdConfig = TouTiaoAdCfg(AdSlot.Builder().setSupportDeepLink(true)
                        .setAdCount(1)
                        .setOrientation(1)
                        .setImageAcceptedSize(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))
                        .build())

                configuration.virtualId = AdConstants.virtualId
                configuration.isClickEnforceInvalid = true
                configuration.isShowEnforceInvalid = true
                configuration.touTiaoConfig = tTAdConfig
            }
        })

        // The requestor is set after the config callback is registered, so later loads use both.
        module.setRequestor(AdRequestWrapper(AdRequestConfig()))
    }

    /**
     * This field keeps the listener from the latest loadRewardVideo call and is not cleared when
     * that call ends.
     */
    var adLoadListener: AdLoadListener? = null

    /**
     * The listener is also stored in a field, which a second call overwrites; each call keeps its
     * own listener and removes that one when it finishes.
     */
    fun loadRewardVideo(loadingView: MoneyView, rewardType: Int, onFailure: ((Throwable) -> Unit)?) {
        // The local copy lets this call's subscriber remove its own listener, even if a later call
        // has overwritten adLoadListener.
        var listener: AdLoadListener? = null
        Observable.create<RewardVideoAdData> { emitter ->
            listener = object : AdLoadListener() {
                override fun onAdLoaded(position: Int, data: AdSource, fromCache: Boolean, configuration: AdConfiguration) {
                    // Only a result of type 102 is cast and emitted; any other type ends the
                    // stream with an error instead.
                    if (data.type == 102) {
                        emitter.onNext(data as RewardVideoAdData)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Exception("on ad load fail"))
                    }
                }

                override fun onAdLoadFailed(position: Int, msg: String, configuration: AdConfiguration) {
                    emitter.onError(Exception("on ad load fail"))
                }
            }
            adLoadListener = listener
            // The listener is registered before loadAd so a result that arrives quickly still
            // reaches the emitter.
            module?.addLifecycleListener(listener!!)
            loadAd()
        }.timeout(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<RewardVideoAdData> {
            override fun onComplete() {
                DebugLog.log(tag,"onComplete")
                loadingView.refresh()
                // Success removes the listener here, after onNext has already shown the ad.
                listener?.let { module?.removeLifecycleListener(it) }
            }

            override fun onSubscribe(d: Disposable) {
                // The loading view is shown as soon as the request is subscribed, before any
                // result arrives.
                loadingView.showLoading()
                DebugLog.log(tag,"onSubscribe")
            }

            // Every failure ends here: a load error, a wrong ad type or the 5-second timeout. The
            // view is refreshed, a toast is shown, and only then is the caller's onFailure run.
            override fun onError(e: Throwable) {
                loadingView.refresh()
            listener?.let { module?.removeLifecycleListener(it) }
                DebugLog.log(tag,"onError$e")
                ToastUtil.show("网络开小差了，请稍后再试~")
                onFailure?.invoke(e)
            }

            override fun onNext(ttRewardVideoAd: RewardVideoAdData) {
                DebugLog.log(tag,"onNext")
            // rewardType is passed through unchanged to the ad's show call.
            ttRewardVideoAd.show(loadingView.activity2, rewardType)
            }
        })
    }

    override fun onAdClosed(configuration: AdConfiguration?, adSource: AdSource?) {
        super.onAdClosed(configuration, adSource)
        // The event carries the closed ad's netProfit and is posted 200 ms after the base class
        // has handled the close.
        RxBus.getInstance().postDelayed(NetProfitEvent((adSource as RewardVideoAdData).netProfit), 200)
    }

    fun loadAd() {
        // When the switch is off, nothing is loaded. A pending loadRewardVideo stream then ends
        // only through its 5-second timeout.
        if(!AdSwitch.isAdEnabled("net_profit_switch",module,true)){
            DebugLog.log(tag,"广告开关为关，不加载广告")
            return
        }
        AdManager.getInstance().loadModule(adType)
    }

}
