package com.nordelor.keyboard.ad.aging_banner_video

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.nordelor.keyboard.ad.AbsAdManager
import com.nordelor.keyboard.ad.adsdk.AdModule
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.config.AdConstants
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.RewardVideoAdData
import com.cs.bd.ad.sdk.TouTiaoAdCfg

/**
 * The reward video that unlocks an aging result: loaded once, shown over the activity it is
 * attached to as soon as both are there; its listeners hear the video play to the end
 * (onAdPlayFinished), which earns the unlock.
 */
class AgingBannerVideoAd(activity: Activity) : AbsAdManager(activity, 1009, 8460, "AgingVideo") {

    private var activity: Activity? = activity
    private var attached = false

    override fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(module, adLifeCycle)
        module.updateConfig { configuration ->
            configuration.setVirtualId(AdConstants.agingVideoVirtualId())
            configuration.setSupportAdSet(AdConstants.getRewardAdSet())
            configuration.setClickEnforceInvalid(true)
            configuration.setShowEnforceInvalid(true)
            configuration.setTouTiaoConfig(TouTiaoAdCfg(AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build()))
        }
        module.setRequestor(AdRequestWrapper(AdRequestConfig()))
    }

    fun load() {
        prepareModule()
        requestAd()
    }

    fun setListener(listener: AdLifeCycle?) = addLifeCycle(listener)

    fun removeListener(listener: AdLifeCycle?) = removeLifeCycle(listener)

    /** Shows the video over the activity, now if it is loaded, else once it is (a used one is loaded anew). */
    fun attach(activity: Activity) {
        this.activity = activity
        attached = true
        if (adData == null) requestAd() else showIfReady()
    }

    /** The video is done with: it is shown no more. */
    fun close() {
        attached = false
        activity = null
    }

    private fun showIfReady() {
        val ad = adData as? RewardVideoAdData ?: return
        if (attached && activity != null && ad.show(activity, 0)) {
            attached = false
        }
    }

    override fun onAdLoaded(type: Int, ad: AdSource?, cache: Boolean, adConfiguration: AdConfiguration?) {
        super.onAdLoaded(type, ad, cache, adConfiguration)
        showIfReady()
    }

    override fun destroy() {
        close()
        super.destroy()
    }
}
