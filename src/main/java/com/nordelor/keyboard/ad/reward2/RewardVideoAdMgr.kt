/*
 * Loads and shows a rewarded video ad, and grants coins when the ad closes. It is a lazily created
 * singleton bound to the application context. initModule sets up the module with a one-ad AdSlot
 * sized to the screen, plus a request wrapper. loadRewardAd turns a load into an Observable: a
 * lifecycle listener on the module converts the load callback into one emission, which is shown on
 * the main thread, or into an error on failure or after a 5 second timeout. onAdClosed then
 * queries award 25 and opens a coin dialog with the returned amount.
 */
package com.nordelor.keyboard.ad.reward2

import android.annotation.SuppressLint
import android.app.Activity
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
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.RewardVideoAdData
import com.nordelor.keyboard.ad.adsdk.config.AdConstants
import com.nordelor.keyboard.common.util.ScreenUtil
import com.nordelor.keyboard.netprofit.bean.ProfitResponse
import com.nordelor.keyboard.netprofit.typetask.ReceiveCoinDialogActivity
import com.nordelor.keyboard.ui.frame.DebugLog
import com.cs.bd.ad.sdk.TouTiaoAdCfg
import com.sylario.coolkeyboard.base.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RewardVideoAdMgr(context: Context) :
        AbsAdManager(context, 1034, 8694, "TypeVideoAdMgr") {
    /**
     * Holds the listener from the latest loadRewardAd call; each call overwrites it, and this
     * class never clears it.
     */
    var loadListener: AdLoadListener? = null

    /**
     * Stateless success consumer for award queries. It casts each item to ProfitResponse, so an
     * item of any other type throws inside the stream.
     */
    private object CoinRewardReceiver : Consumer<Any?> {
        @Throws(Exception::class)
        override fun accept(`object`: Any?) {
            grantCoins((`object` as ProfitResponse))
        }

        /**
         * The award amount is converted with toInt before it is passed to the dialog, which is
         * started from the application context.
         */
        fun grantCoins(profitResponse: ProfitResponse) {
            ReceiveCoinDialogActivity.start(
                    CoolKeyboardApplication.getAppContext(),
                    profitResponse.getResponse().getAward().getAmount().toInt()
            )
        }
    }

    /**
     * Runs the base close handling first. It then queries award 25 on an io thread and grants
     * coins on the main thread. A failed query is only logged, so no coin dialog appears.
     */
    override fun onAdClosed(configuration: AdConfiguration?, adSource: AdSource?) {
        super.onAdClosed(configuration, adSource)
        CoolKeyboardApplication.getKeyboardManager().getNetProfitApi()
                .queryAward(25)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CoinRewardReceiver,
                        Consumer<Throwable> { throwable -> DebugLog.error(tag, "launchEvent 25 fail : $throwable") })
    }

    override fun initModule(adModule: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(adModule, adLifeCycle)
        adModule.updateConfig(object : AdConfigCallback {
            override fun configure(configParams: AdConfiguration) {
                // Requests a single ad with deep link support and an accepted image size equal to
                // the screen width and height reported by ScreenUtil.
                val adCfg: TouTiaoAdCfg =
                        TouTiaoAdCfg(
                                AdSlot.Builder()
                                        .setSupportDeepLink(true)
                                        .setAdCount(1)
                                        .setOrientation(1)
                                        .setImageAcceptedSize(
                                                ScreenUtil.getScreenWidth(
                                                        context
                                                ), ScreenUtil.getScreenHeight(context)
                                        )
                                        .build()
                        )
                configParams.setVirtualId(AdConstants.getRewardVideoId())
                configParams.setClickEnforceInvalid(true)
                configParams.setShowEnforceInvalid(true)
                configParams.setTouTiaoConfig(adCfg)
            }
        })

        val adRequestConfig = AdRequestConfig()
        adModule.setRequestor(AdRequestWrapper(adRequestConfig))
    }

    fun loadRewardAd(activity: Activity, rewardAmount: Int) {
        // Declared outside the Observable so that the observer's onError and onComplete can remove
        // the same listener that the subscribe block registers.
        var callListener: AdLoadListener? = null
        Observable.create(ObservableOnSubscribe<RewardVideoAdData> { emitter ->
            callListener = object : AdLoadListener() {
                override fun onAdLoaded(
                        code: Int,
                        data: AdSource,
                        flag: Boolean,
                        configuration: AdConfiguration
                ) {
                    // 102: reward video ad
                    if (data.type == 102) {
                        // Emitting and then completing makes the observer show the ad first and
                        // remove the listener afterwards.
                        emitter.onNext(data as RewardVideoAdData)
                        emitter.onComplete()
                    } else {
                        // A loaded source of any other type ends the stream with the same error as
                        // a failed load.
                        emitter.onError(Exception("on ad load fail"))
                    }
                }

                override fun onAdLoadFailed(
                        code: Int,
                        msg: String,
                        configuration: AdConfiguration
                ) {
                    emitter.onError(Exception("on ad load fail"))
                }
            }
            loadListener = callListener
            // Because of subscribeOn, this block runs on an io thread, so the listener is added
            // and loadAd is called there.
            module?.addLifecycleListener(callListener!!)
            // If the switch is off, loadAd returns without loading. No callback then arrives, and
            // the 5 second timeout ends the stream with an error.
            loadAd()
        }).timeout(5L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<RewardVideoAdData> {
                    override fun onSubscribe(d: Disposable) {
                        DebugLog.log(tag, "onSubscribe")
                        ToastUtil.showToast("开始加载")
                    }

                    override fun onNext(ttRewardVideoAd: RewardVideoAdData) {
                        DebugLog.log(tag, "onNext")
                        // Shows the ad with the given reward amount, then finishes the launching
                        // activity straight after starting the show.
                        ttRewardVideoAd.show(activity, rewardAmount)
                        activity.finish()
                    }

                    override fun onError(e: Throwable) {
                        // Errors include the timeout, so the listener of a slow load is removed
                        // before its callback can fire.
                        callListener?.let { module?.removeLifecycleListener(it) }
                        DebugLog.log(
                                tag,
                                "onError$e"
                        )
                        ToastUtil.showToast("加载失败")
                    }

                    override fun onComplete() {
                        DebugLog.log(tag, "onComplete")
                        callListener?.let { module?.removeLifecycleListener(it) }
                    }
                })
    }

    fun loadAd() {
        // Checks net_profit_switch for this module, with true as the third argument, before asking
        // AdManager to load this manager's adType. When the switch is off, it only logs.
        if (!AdSwitch.isAdEnabled("net_profit_switch", module, true)) {
            DebugLog.log(tag, "广告开关为关，不加载广告")
            return
        }
        AdManager.getInstance().loadModule(adType)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var sInstance: RewardVideoAdMgr? = null

        /**
         * The first call creates the manager on the application context and prepares its module
         * once; later calls return the same object.
         */
        private fun getOrCreate(): RewardVideoAdMgr? {
            if (sInstance == null) {
                sInstance =
                        RewardVideoAdMgr(CoolKeyboardApplication.getAppContext())
                sInstance!!.prepareModule()
            }
            return sInstance
        }

        /**
         * getOrCreate assigns sInstance before returning it, so the !! does not throw.
         */
        val instance: RewardVideoAdMgr
            get() = getOrCreate()!!
    }
}
