/*
 * Flow ad dialog whose ad and close button size both come from RamClearAdManager. It dismisses
 * itself when that ad reports a close click.
 */
package com.nordelor.keyboard.ad.ramclearflow

import android.content.Context
import android.view.ViewGroup
import com.nordelor.keyboard.ad.adsdk.AdCloseListener
import com.nordelor.keyboard.ad.open_screen_flow.OpenScreenAdDialog

class RamClearAdDialog(context: Context) : OpenScreenAdDialog(context) {

    override val closePercent: Int
        get() = RamClearAdManager.getInstance().getClearHelper().getInfoFlow()

    override fun showAd(adView: ViewGroup?): Boolean = RamClearAdManager.getInstance().showInteractAd(adView,
            object : AdCloseListener {
                override fun onClickClose() {
                    this@RamClearAdDialog.dismiss()
                }
            })
}
