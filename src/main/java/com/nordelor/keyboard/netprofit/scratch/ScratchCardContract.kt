/*
 * Declares the two sides a scratch-card presenter works with: a view it tells what to show and
 * when scratching is allowed, and a model that counts uses of a task on a given date.
 */
package com.nordelor.keyboard.netprofit.scratch

import android.widget.FrameLayout
import com.sylario.coolkeyboard.base.mvp.IModel
import com.sylario.coolkeyboard.base.mvp.BaseView
import java.util.Date

/**
 * Contract between Scratch view and presenter/model layers.
 */
interface ScratchCardContract {
    interface ScratchCardView : BaseView {
        fun showScratchState(state: Int, start: Int, end: Int)
        fun refreshCoins()
        fun showCoinCount(n: Int)
        fun showRemaining(n: Int)

        override fun hideLoading()
        fun setScratchEnabled(enabled: Boolean)
        fun getAdContainer(): FrameLayout
    }

    interface ScratchCardModel : IModel {
        fun getUsedCount(taskId: Int, date: Date): Int
        /**
         * ScratchCardPresenter passes value 1 after each successful award query, and value equal
         * to limit when the query fails with error code 10014.
         */
        fun recordUsage(taskId: Int, date: Date, value: Int, limit: Int)
    }
}
