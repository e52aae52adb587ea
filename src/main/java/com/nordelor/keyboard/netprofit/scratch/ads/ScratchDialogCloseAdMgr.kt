/*
 * Loads an ad for the scratch dialog's close step and binds it into an InteractionFlowAdView whose
 * close action dismisses the dialog. initModule sets up the module's configuration and requestor,
 * and loadAd gates loading on the remote switch, storing the result in enabled. showInteractionAd
 * reads that same flag and takes the ad from AdManager by adType rather than from adData.
 */
package com.nordelor.keyboard.netprofit.scratch.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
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
import com.nordelor.keyboard.ad.adsdk.config.AdConstants
import com.nordelor.keyboard.ad.open_screen_flow.InteractionFlowAdView
import com.nordelor.keyboard.ui.frame.DebugLog
import com.cs.bd.ad.sdk.TouTiaoAdCfg

/**
 * Fixed ids and the tag go to AbsAdManager, which also provides adType and module.
 */
class ScratchDialogCloseAdMgr(context: Context) : AbsAdManager(context, 1043, 8775, "ScratchDialogCloseAdMgr") {
    /**
     * Read by both the configure callback and showInteractionAd; loadAd overwrites it, and until
     * then it is true.
     */
    private var enabled = true

    override fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(module, adLifeCycle)

        // The callback reads enabled when it runs, so a value stored by loadAd carries into later
        // configuration.
        module.updateConfig(object : AdConfigCallback {
            override fun configure(configuration: AdConfiguration) {
                configuration.setVirtualId(AdConstants.scratchBannerVirtualId)
                configuration.setAbOpen(enabled)

                configuration.isClickEnforceInvalid = true
                configuration.isShowEnforceInvalid = true

                // One ad per request, express width 290, and a 600 x 400 image (3:2); retryTimes
                // is set to 5 for this slot.
                val adSlotBanner = AdSlot.Builder()
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(290f, 0f)
                        .setImageAcceptedSize(600, 400)
                        .build()
                val configBanner = TouTiaoAdCfg(adSlotBanner)
                configBanner.setUseBannerAdExpress(true)
                configuration.setTouTiaoConfig(configBanner)
                configuration.retryTimes = 5
            }
        })

        // Default AdRequestConfig, with no fields changed here.
        val requestConfig = AdRequestConfig()
        module.setRequestor(AdRequestWrapper(requestConfig))
    }
    override fun loadAd(activity: Activity) {
        // Stored so the show step and later configuration see the same switch result.
        enabled = AdSwitch.isAdEnabled("net_profit_switch", module, enabled)
        if (!enabled) {
            DebugLog.w(tag, "ab开关为关，不加载广告")
            return
        }
        AdManager.getInstance().loadModule(adType, activity)
    }

    /**
     * Returns the bindAd result, or false when the switch is off or AdManager has no ad for this
     * adType.
     */
    fun showInteractionAd(container: ViewGroup?, dialog: Dialog): Boolean {
        // Uses the flag from the latest loadAd, so a slot switched off at load time also refuses
        // to show.
        if (!enabled) {
            return false
        }
        // When the container is not an InteractionFlowAdView, a new view is made and
        // added to the container here.
        val adView = if (container is InteractionFlowAdView) container else
            InteractionFlowAdView(CoolKeyboardApplication.getAppContext()).also { container?.addView(it) }
        // The ad comes from AdManager by adType, not from adData.
        val ad = AdManager.getInstance().getAd(adType)
        if (ad != null) {
            // Set on every ad before binding, whatever its type.
            ad.isDestroyed = true
            // Only type 101 is reported as shown here, before binding.
            if (ad.type == 101) {
                ad.notifyShown()
            }
            // A new DialogDismissListener wraps the dialog, so closing the ad dismisses that
            // dialog.
            return adView.bindAd(ad, DialogDismissListener(dialog))
        }
        return false
    }

    /**
     * Its only job is to turn the ad's close callback into dialog.dismiss().
     */
    class DialogDismissListener(private val dialog: Dialog) : InteractionFlowAdView.OpenScreenFlowAdListener {
        override fun onAdClose() = dialog.dismiss()
    }
}
