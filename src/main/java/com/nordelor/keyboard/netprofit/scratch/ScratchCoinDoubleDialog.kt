/*
 * A full-screen, non-cancelable reward dialog that shows the coin amount and offers to double it.
 * showCoinReward fills in the texts and calls show. show starts the countdown button, reveals the
 * Lottie animation a second later and puts a banner ad into the container, loading one if none is
 * ready. The dialog ends either through the countdown button, which runs countdownEndCallback, or
 * through the double button, which runs onDoubleCallback; both then dismiss it.
 */
package com.nordelor.keyboard.netprofit.scratch

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.generated.ids.ViewIds
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchDialogBannerAdMgr
import com.nordelor.keyboard.netprofit.widget.CountingDisplayButton
import com.sylario.coolkeyboard.base.widget.BaseDialog
import com.lezhuan.luckykeyboard.R
import java.util.Locale

class ScratchCoinDoubleDialog(private val activity: Activity, private val adMgr: ScratchDialogBannerAdMgr?)
	: BaseDialog(activity) {
	private var coinCount = 0
	private var rewardDoubled = false
	var onDoubleCallback: (() -> Unit)? = null
	var countdownEndCallback: (() -> Unit)? = null

	private val handler = Handler()
	override fun getLayoutId(): Int {
		return R.layout.scratch_coin_double_dialog
	}

	override fun initView(view: View) {
		window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

		setCancelable(false)

		findViewById<CountingDisplayButton>(ViewIds.doubleDialogCountingButton).setClickAction {
			countdownEndCallback?.invoke()
			this.dismiss()
		}
		findViewById<ImageView>(ViewIds.doubleDialogDoubleButton).setOnClickListener {
			rewardDoubled = true
			onDoubleCallback?.invoke()
			this.dismiss()
		}
	}

	override fun show() {
		super.show()
		// 如果有缓存
		val showBanner = adMgr?.showBanner(findViewById<FrameLayout>(ViewIds.doubleDialogAdContainer), null)
		// A false result means no banner was ready, so the listener is registered before loading
		// in order to catch the load. When adMgr is null the result is null and nothing loads.
		if (showBanner == false) {
			adMgr?.addLifeCycle(adListener)
			adMgr?.loadAd(activity)
		}

		handler.postDelayed({
			findViewById<LottieAnimationView>(ViewIds.doubleDialogLottie).playAnimation()
			findViewById<LottieAnimationView>(ViewIds.doubleDialogLottie).visibility = View.VISIBLE
		}, 1000)
		findViewById<CountingDisplayButton>(ViewIds.doubleDialogCountingButton).startCountdown()
	}

	/**
	 * Unregisters the listener so that a later load no longer calls back into this detached
	 * dialog.
	 */
	override fun onDetachedFromWindow() {
		adMgr?.removeLifeCycle(adListener)
		super.onDetachedFromWindow()
	}

	fun showCoinReward(coinCount: Int) {
		this.coinCount = coinCount
		findViewById<TextView>(ViewIds.doubleDialogTipsText).text = context.getText(R.string.double_dlg_normal_tips)
		findViewById<TextView>(ViewIds.doubleDialogCoinText).text = String.format(Locale.getDefault(), "+%d", coinCount)
		show()
	}

	/**
	 * Runs after loadAd finishes and retries the banner in the same container; the success flag is
	 * not checked.
	 */
	private var adListener: AdLifeCycle = object : AdLoadListener() {
		override fun onAdLoaded(adType: Int, adData: AdSource, success: Boolean, config: AdConfiguration) {
			adMgr?.showBanner(findViewById<FrameLayout>(ViewIds.doubleDialogAdContainer), null)
		}

	}

	companion object {
		private const val TAG = "ScratchCoinDoubleDialog"
	}
}
