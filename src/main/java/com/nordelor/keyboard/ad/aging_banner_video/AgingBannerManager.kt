/*
 * Manager for one banner slot. On module creation it configures the module with BannerConfigurator
 * and a request wrapper. Before each load it may replace the virtual id with one resolved from an
 * AB test. showAd renders the loaded source into a container: it calls showIn on one of two banner
 * sources, or wraps a feed source in AgingBannerImitateView. On success it reports first-show
 * statistics and applies an AB-test close ratio. tryShow hosts that rendering in a Dialog whose
 * dismissal is tied to the container becoming empty; clicks are reported with a first-click flag
 * kept in preferences.
 */
package com.nordelor.keyboard.ad.aging_banner_video

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.abtest.AbTestManager
import com.nordelor.keyboard.ad.AbsAdManager
import com.nordelor.keyboard.ad.adsdk.AdCloseListener
import com.nordelor.keyboard.ad.adsdk.AdModule
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.callback.AdConfigCallback
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.config.AdConstants
import com.nordelor.keyboard.ad.adsdk.request.AdRequestConfig
import com.nordelor.keyboard.ad.adsdk.request.AdRequestWrapper
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo
import com.nordelor.keyboard.ad.adsdk.result.GdtBannerSource
import com.nordelor.keyboard.ad.virtualid.VirtualAdIdResolver
import com.nordelor.keyboard.frame.GeneralPreferences
import com.nordelor.keyboard.statistic.CameraStatistic
import com.nordelor.keyboard.ui.frame.DebugLog
import com.cs.bd.ad.sdk.TouTiaoAdCfg

/**
 * Banner广告管理器
 */
class AgingBannerManager(context: Context) : AbsAdManager(context, 1008, 8459, "AgingBanner") {

    /**
     * Equal to the ad id passed to the base class; serves as the default the resolver returns
     * against.
     */
    private val virtualId = 8459

    override fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        super.initModule(module, adLifeCycle)

        // BannerConfigurator sets the base virtual id here; loadAd may later overwrite it with an
        // AB-test id.
        module.updateConfig(BannerConfigurator)
        val requestConfig = AdRequestConfig()
        module.setRequestor(AdRequestWrapper(requestConfig))
    }

    override fun loadAd(activity: Activity) {
        // 每次加载前都检查下AB测试虚拟ID
        val abVirtualId = VirtualAdIdResolver.getVirtualId(tag, "old_banner", virtualId)
        // The config is updated only when the resolver returns an id other than the default.
        if (abVirtualId != virtualId) {
            module?.updateConfig(object : AdConfigCallback {
                override fun configure(configParams: AdConfiguration) {
                    DebugLog.log(tag, "更新为虚拟ID：$abVirtualId")
                    configParams.virtualId = abVirtualId
                }
            })
        }
        DebugLog.log(tag, "加载广告: virtualId = " + abVirtualId)
        super.loadAd(activity)
    }

    /**
     * Thin public aliases for base methods; init must come before load, because loadAd checks the
     * switch against the module and needs it for the id update.
     */
    fun init() = prepareModule()

    fun load(activity: Activity) = loadAd(activity)

    fun addListener(listener: AdLifeCycle?) = addLifeCycle(listener)

    fun removeListener(listener: AdLifeCycle?) = removeLifeCycle(listener)

    /**
     * On leaving a screen: shows the loaded banner in a dialog over the activity; closing the
     * dialog (back, or the banner's own close mark) closes the ad. False when there is none.
     */
    fun tryShow(activity: Activity): Boolean {
        // Without a module or loaded ad no dialog is created.
        val adSource = adData ?: return false
        val container = FrameLayout(activity)
        showAd(container)
        // An unrecognised type leaves the container empty after showAd's removeAllViews, so no
        // dialog is shown.
        if (container.childCount == 0) {
            return false
        }
        val dialog = Dialog(activity)
        dialog.setContentView(container)
        // The banner's close mark closes the ad and empties the container: the dialog goes too.
        container.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {}

            // Removing the last child dismisses the dialog, as InfoFlowCloseListener does with
            // removeAllViews.
            override fun onChildViewRemoved(parent: View?, child: View?) {
                if (container.childCount == 0) dialog.dismiss()
            }
        })
        // Children are still present only when the dialog is dismissed in other ways, such as with
        // back. The close-mark path has already called notifyClosed and emptied the container, so
        // the ad is not notified twice.
        dialog.setOnDismissListener {
            if (container.childCount > 0) adSource.notifyClosed()
        }
        dialog.show()
        return true
    }

    /**
     * Renders the current ad into adContainer, replacing whatever it held; result records whether
     * a view was bound, and only then are statistics sent.
     */
    fun showAd(adContainer: ViewGroup) {
        val adSource = adData
        adContainer.removeAllViews()
        var imitateContainer: AgingBannerImitateView? = null
        val result: Boolean
        when {
            adSource != null && adSource.type == 105 -> {
                DebugLog.log(LOG_TAG, "穿山甲Banner")
                val ttDiyAd = adSource as BannerAdInfo
                result = ttDiyAd.showIn(adContainer, null)
            }
            adSource != null && adSource.type == 114 -> {
                DebugLog.log(LOG_TAG, "广点通Banner")
                val gdtBanner = adSource as GdtBannerSource
                result = gdtBanner.showIn(adContainer)
            }
            // The feed view is built with the manager's context, so after destroy nulls it this
            // branch is skipped and result is false.
            adSource != null && adSource.type == 101 && context != null -> {
                DebugLog.log(LOG_TAG, "穿山甲信息流")
                adSource.isDestroyed = true
                imitateContainer = AgingBannerImitateView(context!!)
                adContainer.addView(imitateContainer)
                result = imitateContainer.bindAd(adSource, InfoFlowCloseListener(adSource, adContainer))
            }
            else -> result = false
        }

        if (result) {
            reportAdShown(adSource)
            if (imitateContainer != null) {
                // 拿到AB测试上的关闭按钮区域比例
                val abTest = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getValue(846, "old_info_flow")
                if (!TextUtils.isEmpty(abTest)) {
                    DebugLog.log(LOG_TAG, "拿到Banner关闭按钮点击区域比例：$abTest")
                    try {
                        val ratio = abTest.toInt()
                        imitateContainer.setCloseRatio(ratio)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Reads the first-show flag, sends it with the real id and then clears it, so only the first
     * show after install reports true.
     */
    private fun reportAdShown(adSource: AdSource?) {
        if (adSource != null) {
            val pref = GeneralPreferences.getInstance()
            val firstShow = pref.isFirstCamAgingBannerShow
            CameraStatistic.sendCameraFront(firstShow, adSource.realId);
            if (firstShow) {
                // 已展示过，下次就不算第一次了，所以更改值
                pref.isFirstCamAgingBannerShow = false
            }
            DebugLog.log(LOG_TAG, "变老Banner广告显示" + adSource)
        }
    }

    /**
     * Same first-time pattern as reportAdShown, with its own click flag.
     */
    override fun onAdClicked(config: AdConfiguration?, ad: AdSource?) {
        super.onAdClicked(config, ad)
        val pref = GeneralPreferences.getInstance()
        val firstClick = pref.isFirstCamAgingBannerClick
        CameraStatistic.sendCameraBack(firstClick, ad!!.realId)
        if (firstClick) {
            pref.isFirstCamAgingBannerClick = false
        }
    }

    /**
     * notifyClosed runs before the views are removed, so the ad is marked closed before tryShow's
     * hierarchy listener dismisses the dialog.
     */
    class InfoFlowCloseListener(private val adSource: AdSource, private val container: ViewGroup) : AdCloseListener {
        override fun onClickClose() {
            // 通知广告已关闭
            adSource.notifyClosed()
            // 清空广告容器
            container.removeAllViews()
        }
    }

    /**
     * Requests one ad per load through AdSlot, with an express size of 400 by 0 and an image size
     * of 600 by 300, and turns on banner express for that config.
     */
    object BannerConfigurator : AdConfigCallback {
        override fun configure(configParams: AdConfiguration) {
            val cfg = TouTiaoAdCfg(
                    AdSlot.Builder()
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(400F, 0F)
                            .setImageAcceptedSize(600, 300)
                            .build())
            cfg.setUseBannerAdExpress(true)
            // The base virtual id comes from AdConstants; loadAd replaces it when the AB test
            // gives a different one.
            configParams.virtualId = AdConstants.agingBannerVirtualId()
            configParams.isClickEnforceInvalid = true
            configParams.isShowEnforceInvalid = true
            configParams.setTouTiaoConfig(cfg)
        }

    }

    companion object {
        private const val LOG_TAG = "AgingBanner"
    }
}
