/*
 * Base dialog that shows one flow ad. initView looks up both containers. showIfReady hides the
 * banner and lets the subclass place an ad. Only when that succeeds does it size the close button
 * by closePercent and open the dialog.
 */
package com.nordelor.keyboard.ad.open_screen_flow

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sylario.coolkeyboard.base.widget.BaseDialog
import com.lezhuan.luckykeyboard.R

abstract class OpenScreenAdDialog(context: Context) : BaseDialog(context) {

    private var flowAdView: InteractionFlowAdView? = null
    private var bannerContainer: ViewGroup? = null

    override fun getLayoutId() = R.layout.open_screen_ad_dialog

    /**
     * Subclasses override this to scale the close button; the default of 100 is passed unchanged
     * to setCloseSizePercent.
     */
    protected open val closePercent: Int
        get() = 100

    override fun initView(root: View) {
        bannerContainer = root.findViewById(R.id.banner_ad_container) as ViewGroup?
        flowAdView = root.findViewById(R.id.flow_ad_container) as InteractionFlowAdView?
        setCancelable(false)
    }

    fun showIfReady(): Boolean {

        bannerContainer?.visibility = View.GONE
        val showed = showAd(flowAdView)

        if (showed) {
            flowAdView?.setCloseSizePercent(closePercent)
            show()
        }

        return showed
    }

    protected abstract fun showAd(adView: ViewGroup?): Boolean
}
