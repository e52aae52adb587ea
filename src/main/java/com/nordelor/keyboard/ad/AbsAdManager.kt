/*
 * Abstract base that ties one ad slot, given by its ad type and ad id, to a module obtained from
 * AdManager, and logs that module's lifecycle callbacks. prepareModule has to run first: it stores
 * the module that AdManager returns and registers a callback. On creation that callback hands the
 * module to initModule, which adds a default adapter and this manager as lifecycle listeners; on
 * update it calls onModuleAttached. requestAd and loadAd check the ad switch against the current
 * module before asking AdManager to load by type. destroy drops the context and the module and
 * tells AdManager to destroy the module for this type.
 */
package com.nordelor.keyboard.ad

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.nordelor.keyboard.ad.adsdk.AdManager
import com.nordelor.keyboard.ad.adsdk.AdModule
import com.nordelor.keyboard.ad.adsdk.listener.AdCallbackAdapter
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.callback.AdLoadCallback
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ui.frame.DebugLog

/**
 * An empty tag falls back to "AbsAdManager" in the init block; the context is kept until destroy
 * clears it.
 */
abstract class AbsAdManager(context: Context, open val adType: Int, private val adId: Int, tag: String): AdLifeCycle {

    open val tag: String
    open var module: AdModule? = null
    open var context: Context? = null

    /**
     * Subclasses that override this should call super first, so the adapter and this manager are
     * listening before any configuration happens.
     */
    open fun initModule(module: AdModule, adLifeCycle: AdLifeCycle) {
        module.addLifecycleListener(AdCallbackAdapter())
        module.addLifecycleListener(adLifeCycle)
    }

    open fun onModuleAttached(module: AdModule) {

    }

    open fun prepareModule() {
        // The field takes the module that initModule returns, while the callbacks get the module
        // passed to them; adData and the switch checks read the field.
        module = AdManager.getInstance().initModule(adType, adId, object : AdLoadCallback {
            override fun onCreated(module: AdModule) {
                initModule(module, this@AbsAdManager)
            }

            override fun onUpdated(module: AdModule) {
                onModuleAttached(module)
            }
        })
    }

    open fun requestAd() {
        // requestAd and loadAd differ only in whether an Activity is passed on to
        // AdManager.loadModule.
        if (!AdSwitch.isAdEnabled(module, true)) {
            DebugLog.log(tag, "[$adId]广告开关为关，不加载广告")
            return
        }
        AdManager.getInstance().loadModule(adType)
    }

    open fun loadAd(activity: Activity) {
        if (!AdSwitch.isAdEnabled(module, true)) {
            DebugLog.log(tag, "[$adId]广告开关为关，不加载广告")
            return
        }
        AdManager.getInstance().loadModule(adType, activity)
    }

    open fun unregister() {
        AdManager.getInstance().clearAds(adType)
    }

    /**
     * The local module is destroyed and nulled before AdManager destroys its module for this type,
     * so adData and later switch checks see no module.
     */
    open fun destroy() {
        context = null
        module?.destroy()
        module = null
        AdManager.getInstance().destroyModule(adType)
    }

    /**
     * Stays null until prepareModule has stored a module, and again after destroy.
     */
    open val adData: AdSource?
        get() = if (module == null) {
            null
        } else module!!.ad

    /**
     * A listener passed while no module exists is dropped rather than queued, so call this after
     * prepareModule.
     */
    fun addLifeCycle(adLifeCycle: AdLifeCycle?) {
        if (adLifeCycle != null) {
            module?.addLifecycleListener(adLifeCycle)
        }
    }

    fun removeLifeCycle(adLifeCycle: AdLifeCycle?) {
        if (adLifeCycle != null) {
            module?.removeLifecycleListener(adLifeCycle)
        }
    }

    override fun onAdLoadStart(type: Int, key: String?, config: AdConfiguration?) {
        // Only a load start with type 1 is logged.
        if (type == 1) {
            DebugLog.log(tag, "[" + module?.virtualId + "]开始请求广告")
        }
    }

    override fun onAdLoaded(type: Int, ad: AdSource?, cache: Boolean, adConfiguration: AdConfiguration?) {
        DebugLog.log(tag, "[" + module?.virtualId + "]广告请求成功：" + ad)
    }

    override fun onAdLoadFailed(type: Int, error: String?, config: AdConfiguration?) {
        DebugLog.log(tag, "[" + module?.virtualId + "]广告请求失败，原因：" + error)
    }

    override fun onAdShown(config: AdConfiguration?, ad: AdSource?) {
        DebugLog.log(tag, "[" + module?.virtualId + "]广告展示")
    }

    override fun onAdClicked(config: AdConfiguration?, ad: AdSource?) {
        DebugLog.log(tag, "[" + module?.virtualId + "]广告被点击")
    }

    override fun onAdClosed(config: AdConfiguration?, ad: AdSource?) {
        DebugLog.log(tag, "[" + module?.virtualId + "]广告关闭")
    }

    override fun onAdReset() {}

    init {
        this.tag = if (TextUtils.isEmpty(tag)) "AbsAdManager" else tag
        this.context = context
    }
}
