/*
 * Loads a single banner for a dialog and puts it into a container that the caller supplies. The
 * module is prepared when the manager is built. initModule asks for one ad with express banner
 * sizes and gates requests with an AdRequestWrapper. showAd picks the view call by the loaded ad's
 * type, and listeners are added and removed through the base class.
 */
package com.nordelor.keyboard.ad.cardgame

import android.content.Context
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.nordelor.keyboard.ad.AbsAdManager
import com.nordelor.keyboard.ad.adsdk.AdModule
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.config.AdConstants
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo
import com.nordelor.keyboard.ad.adsdk.result.GdtBannerSource
import com.cs.bd.ad.sdk.TouTiaoAdCfg

/**
 * The banner of the card game's coin dialog (CoinCardDialog): an express banner of ByteDance
 * (type 105) or a GDT banner (type 114), put into the dialog's container.
 */
class CardGameAdManager(context: Context) : AbsAdManager(context, 1046, 8776, "CardGameAdManager") {

    override fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(module, adLifeCycle)
        module.updateConfig { configuration ->
            val cfg = TouTiaoAdCfg(AdSlot.Builder()
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(290F, 0F)
                    .setImageAcceptedSize(600, 150)
                    .build())
            cfg.setUseBannerAdExpress(true)
            configuration.setVirtualId(AdConstants.getVirtualId(configuration))
            configuration.setClickEnforceInvalid(true)
            configuration.setShowEnforceInvalid(true)
            configuration.setTouTiaoConfig(cfg)
        }
        // Each manager gets a new AdRequestConfig, so its first-request time and daily show count
        // start at zero. The frequency and interval rules then count only the shows of this
        // instance.
        module.setRequestor(AdRequestWrapper(AdRequestConfig()))
    }

    init {
        prepareModule()
    }

    fun showAd(container: ViewGroup?, params: ViewGroup.LayoutParams?): Boolean {
        val ad = adData ?: return false
        if (container == null) {
            return false
        }
        // Only the two banner types are shown. Any other loaded type returns false and leaves the
        // container untouched.
        return when (ad.type) {
            105 -> (ad as BannerAdInfo).showIn(container, params)
            114 -> (ad as GdtBannerSource).showIn(container, params)
            else -> false
        }
    }

    fun addListener(listener: AdLifeCycle?) = addLifeCycle(listener)

    fun removeListener(listener: AdLifeCycle?) = removeLifeCycle(listener)

    fun release() {
        unregister()
    }
}
