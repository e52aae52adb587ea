/*
 * A close dialog for the scratch-card flow. It reuses the open-screen ad dialog with its own
 * layout and lets the injected ad manager render an interaction ad into the container.
 */
package com.nordelor.keyboard.netprofit.scratch

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.abtest.AbTestManager
import com.nordelor.keyboard.ad.open_screen_flow.OpenScreenAdDialog
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchDialogCloseAdMgr
import com.sylario.coolkeyboard.base.utils.LogUtils2
import com.lezhuan.luckykeyboard.R

/**
 * 刮刮乐关闭弹窗
 */
class ScratchCloseAdDialog(context: Context, private val adMgr: ScratchDialogCloseAdMgr)
	: OpenScreenAdDialog(context) {
	override fun showAd(adContainer: ViewGroup?): Boolean {
		return adMgr.showInteractionAd(adContainer, this)
	}

	override val closePercent: Int get() {
		// 由服务器配置关闭按钮点击区域比例
		var percent = (AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getValue(
				846, "toggle_info_flow"))
		LogUtils2.log("ScratchCloseAdDialog", ("拿到开屏信息流关闭按钮点击区域比例：" + percent))
		// The server value must parse as an integer. Empty or non-numeric text, such as "abc",
		// falls back to the parent's default percent.
		if (!TextUtils.isEmpty(percent)) {
			try {
				return Integer.valueOf(percent)
			} catch (e: NumberFormatException) {
				e.printStackTrace()
			}
		}
		return super.closePercent
	}

	override fun getLayoutId(): Int {
		return R.layout.scratch_close_ad_dialog
	}
}
