/*
 * A full-screen, non-cancelable dialog that shows a coin reward as "+N" and closes through a
 * countdown button that runs onCloseCallback. showCoinReward sets the text, and then show starts
 * the countdown, plays the Lottie animation one second later and fills the banner container. When
 * no banner is ready, show registers a listener and loads an ad. dismiss unregisters and clears
 * that listener.
 */
package com.nordelor.keyboard.netprofit.scratch

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.ButterKnife
import com.airbnb.lottie.LottieAnimationView
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.generated.ids.ViewIds
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchDialogBanner2AdMgr
import com.nordelor.keyboard.netprofit.widget.CountingDisplayButton
import com.sylario.coolkeyboard.base.widget.BaseDialog
import com.lezhuan.luckykeyboard.R
import java.util.Locale

class ScratchReceiveCoinDialog(private val activity: Activity, private val adMgr: ScratchDialogBanner2AdMgr?)
	: BaseDialog(activity) {
	private var coinCount = 0
	override fun getLayoutId(): Int {
		return R.layout.scratch_receive_coin_dlg
	}

	var onCloseCallback: (() -> Unit)? = null

	private val handler = Handler()
	override fun initView(view: View) {
		ButterKnife.bind(this)
		window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

		setCancelable(false)

		// Clicking the countdown button invokes the callback before dismissing, so the caller
		// reacts while the dialog is still showing.
		findViewById<CountingDisplayButton>(ViewIds.coinDialogCountingButton).apply {
			setClickAction {
				onCloseCallback?.invoke()
				this@ScratchReceiveCoinDialog.dismiss()
			}
		}
	}

	override fun show() {
		super.show()
		// 如果有缓存
		val showBanner = adMgr?.showBanner(findViewById<FrameLayout>(ViewIds.coinDialogAdContainer), null)
		if (showBanner == false) {
			adMgr?.addLifeCycle(adListener)
			adMgr?.loadAd(activity)
		}

		// The animation view becomes visible only when it starts, one second after show.
		handler.postDelayed({
			findViewById<LottieAnimationView>(ViewIds.coinDialogLottie).playAnimation()
			findViewById<LottieAnimationView>(ViewIds.coinDialogLottie).visibility = View.VISIBLE
		}, 1000)
		findViewById<CountingDisplayButton>(ViewIds.coinDialogCountingButton).startCountdown()
	}

	fun showCoinReward(coinCount: Int) {
		this.coinCount = coinCount
		// Uses the default locale, so the digits follow device settings; 50 shows as "+50".
		findViewById<TextView>(ViewIds.coinDialogCoinText).text = String.format(Locale.getDefault(), "+%d", coinCount)
		show()
	}

	/**
	 * Retries the banner once the manager reports a load, ignoring the success flag.
	 */
	private var adListener: AdLifeCycle? = object : AdLoadListener() {
		override fun onAdLoaded(adType: Int, adData: AdSource, success: Boolean, config: AdConfiguration) {
			adMgr?.showBanner(findViewById<FrameLayout>(ViewIds.coinDialogAdContainer), null)
		}
	}

	override fun dismiss() {
		adMgr?.removeLifeCycle(adListener)
		adListener = null
		super.dismiss()
	}

	companion object {
		private const val TAG = "ScratchReceiveCoinDialog"
	}

}
