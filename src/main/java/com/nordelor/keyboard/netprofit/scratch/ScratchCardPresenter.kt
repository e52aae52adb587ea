/*
 * Drives a scratch-card screen by tying itself to a lifecycle, preloading five ad managers,
 * querying an award from the profit API, counting daily uses through its model and opening reward
 * dialogs. attachView must run first, because it sets up the ads, the event subscription and the
 * remaining-count display, and detachView tears the ads down. startScratch stores the queried
 * award in coinInfo, and onScratchFinished later reads it to choose between the double-reward
 * dialog and the empty dialog. Choosing to double stores the amount in coinCount and plays a
 * reward video, and a bus event of type 9 makes requestDoubleReward query the matching double
 * award.
 */
package com.nordelor.keyboard.netprofit.scratch

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.widget.FrameLayout
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.netprofit.bean.ProfitResponse
import com.nordelor.keyboard.netprofit.model.UserInfoSync
import com.nordelor.keyboard.netprofit.event.NetProfitEvent
import com.nordelor.keyboard.netprofit.exception.EventException
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchBottomBannerAdMgr
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchDialogBanner2AdMgr
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchDialogBannerAdMgr
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchDialogCloseAdMgr
import com.nordelor.keyboard.netprofit.scratch.ads.ScratchDoubleVideoAdMgr
import com.nordelor.keyboard.new_store.ui.money.MoneyView
import com.cs.bd.luckydog.core.http.bean.RaffleAward
import com.sylario.coolkeyboard.base.mvp.BasePresenter
import com.sylario.coolkeyboard.base.rx.RxBus
import com.sylario.coolkeyboard.base.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for managing scratch card state, ads, and API interactions.
 */
class ScratchCardPresenter constructor(private val activity: Activity, private val scratchView: ScratchCardContract.ScratchCardView) : BasePresenter<ScratchCardContract.ScratchCardModel, ScratchCardContract.ScratchCardView>(), GenericLifecycleObserver {
    /**
     * Amount chosen for doubling. It stays 0 until the double callback in onScratchFinished sets
     * it, and requestDoubleReward maps only 10 and 20 to an award id.
     */
    private var coinCount  = 0
    /**
     * Award from the latest successful query in startScratch. onScratchFinished reads it and
     * nothing here clears it, so a second call reuses the same award.
     */
    private var coinInfo: RaffleAward? = null
    /**
     * Daily uses allowed for task 40. startScratch refuses once the model reports this many, and
     * the remaining count is this value minus the used count.
     */
    private val dailyLimit = 50

    private var scratchLoader: ScratchDoubleVideoAdMgr? = null
    private var adController: ScratchBottomBannerAdMgr? = null
    private var cardRenderer: ScratchDialogCloseAdMgr? = null
    private var effectHelper: ScratchDialogBannerAdMgr? = null
    private var rewardHelper: ScratchDialogBanner2AdMgr? = null

    /**
     * All five ad managers get the application context; the activity is passed only when ads are
     * loaded or shown.
     */
    init {
        val context = CoolKeyboardApplication.getAppContext()
        scratchLoader = ScratchDoubleVideoAdMgr(context)
        adController = ScratchBottomBannerAdMgr(context)
        cardRenderer = ScratchDialogCloseAdMgr(context)
        effectHelper = ScratchDialogBannerAdMgr(context)
        rewardHelper = ScratchDialogBanner2AdMgr(context)
    }

    /**
     * Serves the bottom banner only. It is added in attachView and removed in detachView before
     * that manager is destroyed.
     */
    private val adListener = object : AdLoadListener() {
        override fun onAdLoaded(index: Int, adSource: AdSource, fromCache: Boolean, configuration: AdConfiguration) {
            adController?.showBanner(getView().getAdContainer(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        }

        override fun onAdClosed(configuration: AdConfiguration, adSource: AdSource) {
            super.onAdClosed(configuration, adSource)
            // Closing the banner reloads it at once, so the slot fills again.
            adController?.loadAd(activity)
        }
    }

    override fun createModel(): ScratchCardContract.ScratchCardModel {
        return LotteryRecordCounter()
    }

    /**
     * Attaches the view on ON_CREATE and detaches it on ON_DESTROY; a null event or any other
     * event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner?, event: Lifecycle.Event?) {
        if (event == null) {
            return
        }
        when (event) {
            Lifecycle.Event.ON_CREATE -> attachView(scratchView)
            Lifecycle.Event.ON_DESTROY -> detachView()
            else -> {
            }
        }
    }

    override fun attachView(view: ScratchCardContract.ScratchCardView?) {
        // super.attachView runs before the steps below that call getView().
        super.attachView(view)
        adController?.prepareModule()
        adController?.addLifeCycle(adListener)
        adController?.loadAd(activity)
        scratchLoader?.prepareModule()
        cardRenderer?.prepareModule()
        effectHelper?.prepareModule()
        rewardHelper?.prepareModule()
        cardRenderer?.loadAd(activity)
        effectHelper?.loadAd(activity)
        rewardHelper?.loadAd(activity)
        // Event type 9 triggers the double-award query; 9 is also the value passed to
        // loadRewardVideo in onScratchFinished.
        this.addDisposable(RxBus.getInstance().toObservable(NetProfitEvent::class.java).subscribe(Consumer<NetProfitEvent> { event ->
            if (event.type == 9) {
                requestDoubleReward()
            }
        }))
        subscribeProfitUpdates()
        refreshRemainingCount()
    }

    override fun detachView() {
        adController?.removeLifeCycle(adListener)
        adController?.destroy()
        scratchLoader?.destroy()
        cardRenderer?.destroy()
        effectHelper?.destroy()
        rewardHelper?.destroy()
        super.detachView()
    }

    @SuppressLint("WrongConstant")
    private fun requestDoubleReward() {
        // Maps the doubled amount to an award id: coinCount 10 gives 42 and 20 gives 41, while any
        // other amount, including the initial 0, gives -1 and no request is made.
        val awardId = when (coinCount) {
            10 -> 42
            20 -> 41
            else -> -1
        }
        if (awardId < 0) {
            val message = "\u6ca1\u6709\u5bf9\u5e94\u91d1\u5e01" + coinCount + "\u7684\u7ffb\u500d\u4efb\u52a1"
            return
        }
        // The query runs on the io scheduler and its result reaches ResultConsumer on the main
        // thread. The error consumer is empty, so a failed query opens no dialog.
        this.addDisposable(CoolKeyboardApplication.getKeyboardManager().getNetProfitApi().queryAward(awardId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ResultConsumer<ProfitResponse>(), Consumer<Throwable> { }))
    }

    private fun subscribeProfitUpdates() {
        // Shows the refreshed user info's point value as the coin count.
        CoolKeyboardApplication.getKeyboardManager().getNetProfitApi().refresh(Consumer<UserInfoSync> { userInfo ->
            getView().showCoinCount(userInfo.point)
        }, null)
    }

    private fun refreshRemainingCount() {
        val profitManager = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi()
        val account = profitManager.getAccount()
        // With no account nothing is shown. With one, 12 recorded uses shows 50 - 12 = 38
        // remaining.
        if (account != null) {
            val count = (getModel() as ScratchCardContract.ScratchCardModel).getUsedCount(40, account.date)
            getView().showRemaining(dailyLimit - count)
        }
    }

    fun startScratch() {
        // Scratching is disabled at the start; the view must re-enable it, because only the
        // missing-account return path here does.
        getView().setScratchEnabled(false)
        val profitManager = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi()
        // With no account yet, this tap only starts a refresh and queries no award.
        if (profitManager.getAccount() == null) {
            profitManager.refresh(null, null)
            getView().setScratchEnabled(true)
            return
        }
        val account = profitManager.getAccount()
        if (account != null) {
            val used = (getModel() as ScratchCardContract.ScratchCardModel).getUsedCount(40, account.date)
            // Checks the model's count for the account's date, so a used-up day is refused without
            // a network call.
            if (used >= dailyLimit) {
                ToastUtil.show("\u4eca\u65e5\u6b21\u6570\u5df2\u7528\u5b8c\uff0c\u8bf7\u660e\u5929\u518d\u6765", *arrayOfNulls<Any>(0))
                return
            }
        }
        // Loads the close ad ahead of time so onScratchFinished can show it once its data is
        // ready.
        cardRenderer?.loadAd(activity)
        this.addDisposable(profitManager.queryAward(40).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ProfitResponse> { response ->
                    coinInfo = response.response.award
                    val raworgo = coinInfo?.amount
                    // A missing award and a missing amount both count as 0 coins.
                    val coins = if (coinInfo == null) 0 else Integer.parseInt(if (null == raworgo) "0" else raworgo)
                    showMultiplier(coins)
                    getView().refreshCoins()
                    val userInfo = profitManager.getAccount()
                    // Each successful query records one use against the limit, and then the
                    // remaining count is redrawn from the model.
                    if (userInfo != null) {
                        (getModel() as ScratchCardContract.ScratchCardModel).recordUsage(40, userInfo.date, 1, dailyLimit)
                    }
                    refreshRemainingCount()
                }, Consumer<Throwable> { throwable ->
            getView().hideLoading()
            val profitException = throwable
            // Error code 10014 records a full day of uses, so the local check refuses later calls
            // at once. Every other error, including failures that are not an EventException, gets
            // the second toast.
            if (profitException is EventException && profitException.getErrorCode() == 10014) {
                val userInfo = profitManager.getAccount()
                if (userInfo != null) {
                    (getModel() as ScratchCardContract.ScratchCardModel).recordUsage(40, userInfo.date, dailyLimit, dailyLimit)
                }
                refreshRemainingCount()
                ToastUtil.show("\u4eca\u65e5\u6b21\u6570\u5df2\u7528\u5b8c\uff0c\u8bf7\u660e\u5929\u518d\u6765", *arrayOfNulls<Any>(0))
            } else {
                ToastUtil.show("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", *arrayOfNulls<Any>(0))
            }
        }))
    }

    /**
     * Handles the double-award response. It parses the amount the same way as startScratch, shows
     * it in a receive dialog that hides loading when closed, and refreshes the coin count.
     */
    internal inner class ResultConsumer<T> : Consumer<ProfitResponse> {
        @Throws(Exception::class)
        override fun accept(t: ProfitResponse) {
            val awardResponse = t.response
            val raworgo = awardResponse.award?.amount
            val coins = if (awardResponse.award == null) 0 else Integer.parseInt(if (null == raworgo) "0" else raworgo)
            val dialog = ScratchReceiveCoinDialog(activity, rewardHelper)
            dialog.onCloseCallback = { ->
                getView().hideLoading()
            }
            dialog.showCoinReward(coins)
            subscribeProfitUpdates()
        }
    }

    /**
     * Receives the parsed coin amount from startScratch: 10 gives state (0, 1, 3), 20 gives (0, 3,
     * 3), and any other amount gives (0, 1, 2).
     */
    private fun showMultiplier(awardId: Int) {
        val view = getView()
        when (awardId) {
            10 -> view.showScratchState(0, 1, 3)
            20 -> view.showScratchState(0, 3, 3)
            else -> view.showScratchState(0, 1, 2)
        }
    }

    /**
     * Called after the card is scratched. A nonzero amount in coinInfo offers doubling, while an
     * amount of 0 or no award shows the empty dialog.
     */
    fun onScratchFinished() {
        val raworgo = coinInfo?.amount
        val coins = if (coinInfo == null) 0 else Integer.parseInt(if (null == raworgo) "0" else raworgo)
        if (coins != 0) {
            val dialog = ScratchCoinDoubleDialog(activity, effectHelper)
            // Choosing to double stores the amount for requestDoubleReward and plays a reward
            // video, whose callback hides loading.
            dialog.onDoubleCallback = { ->
                ScratchStatistics.sendScratchDoubleEvent()
                coinCount = coins
                scratchLoader?.loadRewardVideo(activity as MoneyView, 9) { tr ->
                    getView().hideLoading()
                }
                dialog.dismiss()
            }
            // When the countdown runs out, the preloaded close ad is shown only if its data has
            // arrived, and then loading is hidden.
            dialog.countdownEndCallback = { ->
                ScratchStatistics.sendScratchCloseEvent()
                if (cardRenderer?.adData != null) {
                    ScratchCloseAdDialog(activity, cardRenderer!!).showIfReady()
                }
                getView().hideLoading()
            }
            dialog.showCoinReward(coins)
            ScratchStatistics.sendScratchF000Event()
        } else {
            val dialog = ScratchEmptyCoinDialog(activity, rewardHelper)
            // Closing the empty dialog runs the same close-ad step as the countdown path.
            dialog.onCloseCallback = { ->
                if (cardRenderer?.adData != null) {
                    ScratchCloseAdDialog(activity, cardRenderer!!).showIfReady()
                }
                getView().hideLoading()
            }
            dialog.show()
        }
        // Both branches refresh the coin count right away, before either dialog is closed.
        subscribeProfitUpdates()
    }

}
