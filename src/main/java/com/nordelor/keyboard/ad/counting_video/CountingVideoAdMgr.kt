/*
 * Manages a reward video ad slot. Its lazily created singleton is bound to the application
 * context. initModule configures the SDK slot and requestor for the module. loadRewardVideo wraps
 * one load in an Rx Observable: it registers a load listener on the module, triggers loading
 * through AdManager, and shows the returned RewardVideoAdData on the main thread. A 5-second
 * timeout applies, and the listener is removed on completion or error. When the ad closes, a
 * NetProfitEvent carrying the ad's net profit is posted after 200 ms.
 */
package com.nordelor.keyboard.ad.counting_video

import android.annotation.SuppressLint
import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.nordelor.keyboard.CoolKeyboardApplication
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
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * @Description 计时视频
 */
class CountingVideoAdMgr(context: Context) : AbsAdManager(context, 1033, 8692, "CountingVideoAdMgr") {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var currentInstance: CountingVideoAdMgr? = null

        /**
         * The first call builds the manager from the application context and runs prepareModule;
         * later calls return the same object.
         */
        private fun ensureInstance():CountingVideoAdMgr? {
            if (currentInstance==null) {
                val context = CoolKeyboardApplication.getAppContext()
                currentInstance = CountingVideoAdMgr(context)
                currentInstance!!.prepareModule()
            }
            return currentInstance
        }

        /**
         * Never null after ensureInstance, since ensureInstance assigns currentInstance before
         * returning it.
         */
        val instance: CountingVideoAdMgr
            get() = ensureInstance()!!
    }
    /**
     * Overwritten by each loadRewardVideo call with the listener that call registered.
     */
    var loadListener: AdLoadListener? = null

    fun loadAd() {
        // The switch defaults to enabled. When it is off, nothing is requested, so inside
        // loadRewardVideo no result arrives and the 5-second timeout ends in onError.
        if (!AdSwitch.isAdEnabled("net_profit_switch", module, true)) {
            DebugLog.log(tag, "广告开关为关，不加载广告")
            return
        }
        // The loaded ad is not returned here; callers such as loadRewardVideo receive it through a
        // listener registered on the module beforehand.
        AdManager.getInstance().loadModule(adType)
        //广告申请
    }


    override fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(module, adLifeCycle)
        module.updateConfig(object : AdConfigCallback {
            // Requests one portrait ad, with the accepted image size set to the full screen width
            // and height.
            override fun configure(configuration: AdConfiguration) {
                // 竖屏
                val adSlot = AdSlot.Builder()
                        .setSupportDeepLink(true).setAdCount(1).setOrientation(1)
                        .setImageAcceptedSize(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context))
                        .build()
                val cfg = TouTiaoAdCfg(adSlot)
                configuration.setVirtualId(AdConstants.getVirtualId(configuration))
                configuration.setClickEnforceInvalid(true)
                configuration.setShowEnforceInvalid(true)
                configuration.setTouTiaoConfig(cfg)
            }
        })
        val requestConfig = AdRequestConfig()
        module.setRequestor(AdRequestWrapper(requestConfig))
    }

    fun loadRewardVideo(loadingView: MoneyView,position:Int) {
        // Held outside the Observable so onError and onComplete can unregister the same listener.
        var listener: AdLoadListener? = null
        Observable.create { emitter: ObservableEmitter<RewardVideoAdData> ->
            //加载的监听
            listener = object : AdLoadListener() {
                override fun onAdLoaded(adType: Int, data: AdSource, flag: Boolean, configuration: AdConfiguration) {
                    // 激励视频
                    if (data.type == 102) {
                        emitter.onNext(data as RewardVideoAdData)
                        emitter.onComplete()
                    } else {
                        emitter.onError(Exception("on ad load fail"))
                    }
                }

                override fun onAdLoadFailed(adType: Int, msg: String, configuration: AdConfiguration) {
                    emitter.onError(Exception("on ad load fail"))
                }
            }
            loadListener = listener
            // If module is null, no listener is registered, and the load can only end by timeout.
            module?.addLifecycleListener(listener!!)

            // Loading starts after the listener is registered, so the result cannot arrive
            // unobserved.
            loadAd() //访问广告管理者中的广告数据
        }.timeout(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            private fun handleAd(ttRewardVideoAd: RewardVideoAdData) {
                DebugLog.log(tag, "onNext")
                //广告展示

                ttRewardVideoAd.show(loadingView.getActivity2(),position)
            }

            override fun onSubscribe(d: Disposable) {
                // The loading view is shown as soon as the subscription starts, before any ad
                // result exists.
                loadingView.showLoading()
                DebugLog.log(tag, "onSubscribe")
            }

            // The emitter completes right after onNext, so the ad is shown and then onComplete
            // refreshes the loading view.
            override fun onNext(ttRewardVideoAd: Any) {
                handleAd(ttRewardVideoAd as RewardVideoAdData)
            }

            // Covers load failure, a wrong source type and timeout alike: the view is refreshed,
            // the listener removed and a failure toast shown.
            override fun onError(e: Throwable) {
                loadingView.refresh()
                listener?.let { module?.removeLifecycleListener(it) }
                DebugLog.log(tag, "onError$e")
                ToastUtil.show("加载失败")
            }

            override fun onComplete() {
                DebugLog.log(tag, "onComplete")
                loadingView.refresh()
                listener?.let { module?.removeLifecycleListener(it) }
            }
        })
    }

    override fun onAdClosed(configuration: AdConfiguration?, source: AdSource?) {
        super.onAdClosed(configuration, source)
        // Expects source to be a non-null RewardVideoAdData; the event is delivered 200 ms after
        // the close callback.
        RxBus.getInstance().postDelayed(NetProfitEvent((source as RewardVideoAdData).netProfit), 200)
    }

}
