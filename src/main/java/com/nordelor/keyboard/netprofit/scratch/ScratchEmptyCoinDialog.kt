/*
 * A full-screen, non-cancelable dialog with a countdown button that runs onCloseCallback and then
 * dismisses. On show it starts that countdown and tries to fill the banner container, registering
 * a load listener and requesting an ad only when no banner could be shown. dismiss unregisters and
 * clears the listener, so a banner that finishes loading afterwards no longer reaches this dialog.
 */
package com.nordelor.keyboard.netprofit.scratch

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import butterknife.ButterKnife
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.generated.ids.ViewIds
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchDialogBanner2AdMgr
import com.nordelor.keyboard.netprofit.widget.CountingDisplayButton
import com.sylario.coolkeyboard.base.widget.BaseDialog
import com.lezhuan.luckykeyboard.R

class ScratchEmptyCoinDialog(private val activity: Activity, private val adMgr: ScratchDialogBanner2AdMgr?)
	: BaseDialog(activity) {
	override fun getLayoutId() = R.layout.scratch_empty_coin_dlg

	var onCloseCallback: (() -> Unit)? = null

	override fun initView(view: View) {
		ButterKnife.bind(this)
		window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

		setCancelable(false)

		findViewById<CountingDisplayButton>(ViewIds.coinDialogCountingButton).apply {
			setClickAction {
				onCloseCallback?.invoke()
				this@ScratchEmptyCoinDialog.dismiss()
			}
		}
	}

	override fun show() {
		super.show()
		// 如果有缓存
		val showBanner = adMgr?.showBanner(findViewById<FrameLayout>(ViewIds.coinDialogAdContainer), null)
		// Compared with false rather than negated because a null adMgr yields null, which skips
		// loading.
		if (showBanner == false) {
			adMgr?.addLifeCycle(adListener)
			adMgr?.loadAd(activity)
		}

		findViewById<CountingDisplayButton>(ViewIds.coinDialogCountingButton).startCountdown()
	}

	private var adListener: AdLifeCycle? = object : AdLoadListener() {
		override fun onAdLoaded(adType: Int, adData: AdSource, success: Boolean, config: AdConfiguration) {
			adMgr?.showBanner(findViewById<FrameLayout>(ViewIds.coinDialogAdContainer), null)
		}
	}

	/**
	 * Removal has to come before nulling the field, since removeLifeCycle needs the same listener
	 * instance that was added.
	 */
	override fun dismiss() {
		adMgr?.removeLifeCycle(adListener)
		adListener = null
		super.dismiss()
	}

	companion object {
		private const val TAG = "ScratchReceiveCoinDialog"
	}
}
