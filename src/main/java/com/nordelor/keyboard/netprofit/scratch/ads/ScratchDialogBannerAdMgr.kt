/*
 * Configures, loads and shows the main banner slot of the scratch dialog on top of AbsAdManager.
 * initModule gives the module a configure callback using the dialog banner virtual id and a wide,
 * short image size, plus a requestor. loadAd updates the enabled flag from the remote switch
 * before asking AdManager to load. showBanner renders the loaded adData by its numeric type; the
 * information-flow case is bound into a CoinDoubleFlowAdView, and that bind result is returned.
 * After a successful bind, the close-area ratio comes from AB config.
 */
package com.nordelor.keyboard.netprofit.scratch.ads

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.abtest.AbTestManager
import com.nordelor.keyboard.ad.AbsAdManager
import com.nordelor.keyboard.ad.AdSwitch
import com.nordelor.keyboard.ad.adsdk.AdCloseListener
import com.nordelor.keyboard.ad.adsdk.AdManager
import com.nordelor.keyboard.ad.adsdk.AdModule
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.config.AdConstants
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo
import com.nordelor.keyboard.ad.adsdk.result.GdtBannerSource
import com.nordelor.keyboard.ad.coin_double_banner.CoinDoubleFlowAdView
import com.nordelor.keyboard.ad.setting_banner.CloseRatioReceiver
import com.nordelor.keyboard.ui.frame.DebugLog
import com.cs.bd.ad.sdk.TouTiaoAdCfg

/**
 * Ids and tag go to AbsAdManager, which supplies adType, module, adData and tag used below.
 */
class ScratchDialogBannerAdMgr(context: Context) : AbsAdManager(context, 1039, 8772, "ScratchDialogBannerAdMgr") {
    /**
     * Written by loadAd and read by the configure callback; stays true until the first loadAd.
     */
    private var enabled = true

    override fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(module, adLifeCycle)

        // The field is read when configure runs, so a loadAd result reaches later configuration.
        module.updateConfig(object : AdConfigCallback {
            override fun configure(configuration: AdConfiguration) {
                configuration.setVirtualId(AdConstants.scratchDialogBannerVirtualId)
                configuration.setAbOpen(enabled)

                configuration.isClickEnforceInvalid = true
                configuration.isShowEnforceInvalid = true

                // Image size 600 x 150 is a 4:1 ratio, wider and flatter than the 600 x 400 of the
                // other scratch banners; width 290 for the express view and one ad per request.
                val adSlotBanner = AdSlot.Builder()
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(290f, 0f)
                        .setImageAcceptedSize(600, 150)
                        .build()
                val configBanner = TouTiaoAdCfg(adSlotBanner)
                configBanner.setUseBannerAdExpress(true)
                configuration.setTouTiaoConfig(configBanner)
            }
        })

        // A default AdRequestConfig with no fields set here.
        val requestConfig = AdRequestConfig()
        module.setRequestor(AdRequestWrapper(requestConfig))
    }
    override fun loadAd(activity: Activity) {
        // Storing the result keeps this check and later configure callbacks using the same value.
        enabled = AdSwitch.isAdEnabled("net_profit_switch", module, enabled)
        // When off, no load is requested and adData keeps its previous content.
        if (!enabled) {
            DebugLog.w(tag, "ab开关为关，不加载广告")
            return
        }
        AdManager.getInstance().loadModule(adType, activity)
    }

    /**
     * Returns the render result of whichever branch matches the ad type, and false for a null ad,
     * a null container or an unmatched type.
     */
    fun showBanner(container: ViewGroup?, layoutParams: ViewGroup.LayoutParams?): Boolean {
        val ad = adData
        if (ad != null && container != null) {
            // Cleared up front so only the new ad occupies the container.
            container.removeAllViews()
            // Casts follow the numeric type, so an ad whose class does not match its type would
            // throw ClassCastException.
            if (ad.type == 105) {
                DebugLog.i(tag, "展示广告穿山甲banner广告")
                return (ad as BannerAdInfo).showIn(container, layoutParams)
            } else if (ad.type == 114) {
                DebugLog.i(tag, "展示广点通banner广告")
                return (ad as GdtBannerSource).showIn(container)
            } else if (ad.type == 101) {
                DebugLog.i(tag, "展示穿山甲信息流仿banner广告")

                // Set before binding, so the view receives an ad already flagged.
                ad.isDestroyed = true

                // A container that already is a CoinDoubleFlowAdView is reused; otherwise a new
                // one made with the application context is added to the emptied container.
                val adView = if (container is CoinDoubleFlowAdView) container else
                    CoinDoubleFlowAdView(CoolKeyboardApplication.getAppContext()).apply {
                        container.addView(this)
                    }

                // Tied to the outer container, so closing clears all of it.
                val close = DialogBannerCloseListener(ad, container)
                // Here the view's bindAd is used and its result is passed back as the method
                // result.
                val shown = adView.bindAd(ad, close)
                if (shown) {
                    addLifeCycle(adView)
                }

                return shown
            }
        }

        return false
    }

    // Applies the close button click-area ratio taken from the AB config
    private fun addLifeCycle(adView: CloseRatioReceiver?) {
        adView?.apply {
            // Read on every call, so a changed AB value applies to the next bound ad.
            var ratioStr = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getValue(846, "toggle_info_flow")
            // Null or empty means no override, and the view keeps its own ratio.
            if (!TextUtils.isEmpty(ratioStr)) {
                DebugLog.i(tag, "拿到关闭按钮点击区域比例：$ratioStr")
                try {
                    // "40" leads to setCloseRatio(40); text such as "0.4" throws
                    // NumberFormatException, which is printed and the ratio is left as it was.
                    setCloseRatio(Integer.valueOf(ratioStr))
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * notifyClosed runs before the container is emptied, so the source is told of the close before
     * its view goes away.
     */
    class DialogBannerCloseListener(private val adSource: AdSource, private val group: ViewGroup) : AdCloseListener {
        override fun onClickClose() {
            adSource.notifyClosed()
            group.removeAllViews()
        }
    }
}
