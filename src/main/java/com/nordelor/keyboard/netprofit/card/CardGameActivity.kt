package com.nordelor.keyboard.netprofit.card

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.lezhuan.luckykeyboard.R
import com.nordelor.keyboard.ad.cardgame.CardGameAdManager
import com.nordelor.keyboard.ad.cardgame.CardGameRewardVideoAdMgr
import com.nordelor.keyboard.netprofit.NetProfitManager
import com.nordelor.keyboard.netprofit.event.NetProfitEvent
import com.sylario.coolkeyboard.base.rx.RxBus
import com.sylario.coolkeyboard.base.base.BaseActivity
import com.sylario.coolkeyboard.base.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The card game: each tap on a card, while today's plays last, draws a coin card (event
 * [CARD_EVENT]) and shows it in [CoinCardDialog]; its double button plays the card game's reward
 * video, whose close pays the card once more.
 */
class CardGameActivity : BaseActivity() {

  private val disposables = CompositeDisposable()
  private var rewardVideoAdMgr: CardGameRewardVideoAdMgr? = null

  override fun getLayoutId(): Int = R.layout.card_game_activity_layout

  override fun initViews() {
    rewardVideoAdMgr = CardGameRewardVideoAdMgr(applicationContext)
    rewardVideoAdMgr?.prepareModule()
    // The double video's close pays the double: the card's award once more, on a card without
    // the double button.
    disposables.add(RxBus.getInstance().toObservable(NetProfitEvent::class.java)
        .filter { it.type == DOUBLE_VIDEO }
        .subscribe { payDouble() })
    findViewById<View>(R.id.card_game_card).setOnClickListener { playCard() }
    findViewById<View>(R.id.card_game_back).setOnClickListener { finish() }
    showRemainingTimes()
    CardGameStatistic.sendCardStatistic()
  }

  private fun showRemainingTimes() {
    findViewById<TextView>(R.id.card_game_remaining).text =
        getString(R.string.card_game_remaining, CardGamePlayRecord.getRemainingTimes())
  }

  private fun playCard() {
    if (CardGamePlayRecord.hasReachedMaxPlayTimes(System.currentTimeMillis())) {
      ToastUtil.show(getString(R.string.netprofit_task_out_of_times))
      return
    }
    CardGameStatistic.sendPlayCardStatistic()
    disposables.add(NetProfitManager.getInstance().queryAward(CARD_EVENT)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          CardGamePlayRecord.increasePlayTimes()
          CardGamePlayRecord.setLastPlayTime(System.currentTimeMillis())
          showRemainingTimes()
          val dialog = CoinCardDialog(this, CardGameAdManager(applicationContext))
          dialog.setDoubleListener(object : CoinCardDialog.OnDoubleClickListener {
            override fun onDoubleClick() {
              rewardVideoAdMgr?.loadAndShow(this@CardGameActivity, DOUBLE_VIDEO)
              dialog.dismiss()
            }
          })
          dialog.showAward(result.response.award, true)
        }, { ToastUtil.show(getString(R.string.withdraw_toast_fail)) }))
  }

  private fun payDouble() {
    disposables.add(NetProfitManager.getInstance().queryAward(CARD_EVENT)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          CoinCardDialog(this, CardGameAdManager(applicationContext)).showAward(result.response.award, false)
        }, { ToastUtil.show(getString(R.string.withdraw_toast_fail)) }))
  }

  override fun onDestroy() {
    disposables.dispose()
    super.onDestroy()
  }

  companion object {
    /** The lucky-dog event of one card draw. */
    const val CARD_EVENT = 30

    /** The reward type the double video is shown with (its NetProfitEvent when closed). */
    const val DOUBLE_VIDEO = 10

    fun start(context: Context) {
      val intent = Intent(context, CardGameActivity::class.java)
      if (context !is android.app.Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      context.startActivity(intent)
    }
  }
}
