/*
 * Shows a full-screen coin-card award dialog that has an optional double button and an ad area.
 * showAward maps an award amount of 20, 10 or 5 to a gold, silver or copper type, and showCard
 * stores the type, the amount and the double mode. showCard then restyles the views, shows the
 * dialog, sends a statistic and tries to display an ad. If no ad is ready, showCard registers
 * adListener and starts a load, and the ad is shown once it arrives. dismiss unregisters that
 * listener and releases the ad manager.
 */
package com.nordelor.keyboard.netprofit.card

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.cardgame.CardGameAdManager
import com.nordelor.keyboard.netprofit.widget.CountingDisplayButton
import com.nordelor.keyboard.generated.ids.ViewIds
import com.cs.bd.luckydog.core.http.bean.RaffleAward
import com.sylario.coolkeyboard.base.widget.BaseDialog
import com.lezhuan.luckykeyboard.R

/**
 * 金币卡弹框
 *
 */
class CoinCardDialog(context: Context, val mAdMgr: CardGameAdManager) :
  BaseDialog(context) {
  private lateinit var mIvBg: ImageView
  private lateinit var mTvTitle: TextView
  private lateinit var mTvCoinNum: TextView
  private lateinit var mTvDouble: TextView
  /** 广告相关  */
  private lateinit var mFlAdContainer: FrameLayout
  /** 两按钮监听器  */
  private var doubleListener: OnDoubleClickListener? = null
  private var closeListener: OnCloseClickListener? = null

  /**
   * Registered only when showCard finds no ready ad; on load it shows the ad into the same
   * container that showCard uses.
   */
  private val adListener: AdLifeCycle = object : AdLoadListener() {
    override fun onAdLoaded(
      i: Int,
      data: AdSource,
      isCache: Boolean,
      configuration: AdConfiguration
    ) {
      mAdMgr.showAd(findViewById(ViewIds.adContainer), null)
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.dialog_card_game_coin
  }

  override fun initView(view: View) {
    // Back and outside touches cannot close the dialog, so it closes only through the close
    // button's action.
    setCancelable(false)
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    mIvBg = findViewById(R.id.coin_dlg_iv_bg)
    mTvTitle = findViewById(R.id.coin_dlg_tv_title)
    mTvCoinNum = findViewById(R.id.coin_dlg_tv_coin_num)
    mTvDouble = findViewById(R.id.coin_dlg_tv_double)
    mFlAdContainer = findViewById(R.id.coin_dlg_ad_container)
    setupListeners()
  }

  private fun setupListeners() {
    val mBtnClose = findViewById<CountingDisplayButton>(ViewIds.closeButton)
    // The close listener is notified before dismiss runs, so it fires while the ad manager is
    // still unreleased.
    mBtnClose.setClickAction {
      closeListener?.onClose()
      if (isDouble) {
        CardGameStatistic.sendCardCloseStatistic()
      }
      dismiss()
    }
    mBtnClose.startCountdown()
    // The double button does not dismiss the dialog; it only notifies the listener and, in double
    // mode, sends a statistic.
    mTvDouble.setOnClickListener {
      if (doubleListener != null) {
        doubleListener!!.onDoubleClick()
      }
      if (isDouble) {
        CardGameStatistic.sendCardDoubleStatistic()
      }
    }
  }

  fun showAward(award: RaffleAward, isDouble: Boolean) {
    val showType: Int
    // Integer.valueOf throws NumberFormatException for a non-numeric amount; any other number,
    // such as 15, returns without showing anything.
    when (Integer.valueOf(award.amount)) {
      20 -> {
        showType = GOLD_TYPE
      }
      10 -> {
        showType = SILVER_TYPE
      }
      5 -> {
        showType = COPPER_TYPE
      }
      else -> {
        return
      }
    }
    // Passes the original string, so "20" is displayed exactly as the award gives it.
    val showCoinNum = award.amount
    showCard(showType, showCoinNum, isDouble)
  }


  /**
   * These defaults hold only until showCard overwrites them with values from the caller.
   */
  private var coinType = GOLD_TYPE
  private var coinNum = "20"
  private var isDouble = true

  fun showCard(showType: Int, coinNum: String, double: Boolean) {
    this.coinNum = coinNum
    coinType = showType
    isDouble = double
    updateViews()
    show()
    /* 发送统计 */
    if (isDouble) {
      CardGameStatistic.sendCardFStatistic()
    }
    // A false result means no ad was ready to display.
    val result = mAdMgr.showAd(findViewById(ViewIds.adContainer), null);
    if (!result) {
      // 广告没有加载好，监听广告并加载
      mAdMgr.addListener(adListener)
      mAdMgr.loadAd(ownerActivity)
    }
  }

  private fun updateViews() {
    mTvCoinNum.text = coinNum
    // In non-double mode the button is hidden and the text enlarged; nothing here restores them on
    // a later call with double set to true.
    if (!isDouble) {
      mTvDouble.visibility = View.GONE
      mTvTitle.textSize = 27f
      mTvCoinNum.textSize = 60f
    }
    val tvGuessLike = findViewById<TextView>(R.id.coin_dlg_tv_guess_like)
    val tvCoin = findViewById<TextView>(R.id.coin_dlg_tv_coin)
    // If showCard gets a type outside these three codes, the layout's own image and colours stay
    // in place.
    if (coinType == GOLD_TYPE) {
      mIvBg.setImageResource(R.drawable.card_game_coin_dialog_gold_bg)
      // Eight-digit colour strings are AARRGGBB, so the ad backgrounds are partly transparent; the
      // six-digit text colours are opaque.
      mFlAdContainer.setBackgroundColor(Color.parseColor("#99c88817"))
      mTvTitle.setText(R.string.money_card_game_dlg_gold_card)
      val color = Color.parseColor("#d19c0d")
      mTvTitle.setTextColor(color)
      mTvCoinNum.setTextColor(color)
      tvCoin.setTextColor(color)
      tvGuessLike.setTextColor(color)
    } else if (coinType == SILVER_TYPE) {
      mIvBg.setImageResource(R.drawable.card_game_coin_dialog_silver_bg)
      mFlAdContainer.setBackgroundColor(Color.parseColor("#999a9a9a"))
      mTvTitle.setText(R.string.money_card_game_dlg_silver_card)
      val color = Color.parseColor("#868686")
      mTvTitle.setTextColor(color)
      mTvCoinNum.setTextColor(color)
      tvCoin.setTextColor(color)
      tvGuessLike.setTextColor(color)
    } else if (coinType == COPPER_TYPE) {
      mIvBg.setImageResource(R.drawable.card_game_coin_dialog_copper_bg)
      mFlAdContainer.setBackgroundColor(Color.parseColor("#99a15d42"))
      mTvTitle.setText(R.string.money_card_game_dlg_copper_card)
      val color = Color.parseColor("#834a27")
      mTvTitle.setTextColor(color)
      mTvCoinNum.setTextColor(color)
      tvCoin.setTextColor(color)
      tvGuessLike.setTextColor(color)
    }
  }

  override fun dismiss() {
    // The listener is removed first, so adListener gets no load callback after the dialog closes.
    mAdMgr.removeListener(adListener)
    mAdMgr.release()
    super.dismiss()
  }

  fun setDoubleListener(onClickDoubleBtnListener: OnDoubleClickListener) {
    doubleListener = onClickDoubleBtnListener
  }

  fun setCloseListener(onClickCloseListener: OnCloseClickListener) {
    closeListener = onClickCloseListener
  }

  interface OnDoubleClickListener {
    fun onDoubleClick()
  }

  interface OnCloseClickListener {
    fun onClose()
  }

  companion object {
    /**
     * showCard takes these codes as plain ints, so callers outside this class pass the raw values.
     */
    private const val GOLD_TYPE = 1
    private const val SILVER_TYPE = 2
    private const val COPPER_TYPE = 3
  }
}
