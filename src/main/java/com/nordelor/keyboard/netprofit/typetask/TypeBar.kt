/*
 * Shows a progress bar that fills once per 50 counted key presses, plus three coin views that are
 * enabled one by one as each block of 50 completes. A tap on any coin goes to a single listener.
 * updateProgress turns a raw count into bar progress and a level, and keeps the last level it
 * acted on in coinLevel so that a coin animation plays only when the level rises. A caller can ask
 * it to cancel a running animation instead. Each coin's animator is stored on the coin view as a
 * tag, so repeated starts reuse the same instance.
 */
package com.nordelor.keyboard.netprofit.typetask

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lezhuan.luckykeyboard.R
import kotlinx.android.synthetic.main.type_bar_view.view.*

/** description: 跟输入有关的宝箱bar
 */
class TypeBar(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), View.OnClickListener {

    // Set through setListener; until then, coin taps are dropped.
    private var listener: TypeBarListener? = null

    init {
        // Attaches the layout to this FrameLayout; the synthetic view references below resolve
        // against it, so they must come after this call.
        inflate(context, R.layout.type_bar_view, this)

        //初始化
        progress_bar.max = 50
        // A max of 50 matches the divisor in updateProgress, so one full bar equals one coin.
        progress_bar.progress = 0
        gold_coin_1.setOnClickListener(this)
        gold_coin_2.setOnClickListener(this)
        gold_coin_3.setOnClickListener(this)
        // Coins start disabled so taps do nothing until updateProgress enables them for the level
        // reached.
        gold_coin_1.isEnabled = false
        gold_coin_2.isEnabled = false
        gold_coin_3.isEnabled = false
    }

    // The level the bar last adopted; a new level that differs from it counts as a change.
    private var coinLevel: Int = 0

    /**
     * 刷新数据
     * @param isAnimationEnable 金币是否可以显示动画
     */
    fun updateProgress(keyCount: Int, isAnimationEnable: Boolean, cancelCurAnimation: Boolean) {
        // For example, 120 gives progress 20 and level 2, and 150 gives progress 0 and level 3, so
        // the bar empties while all three coins are enabled.
        progress_bar.progress = keyCount % 50
        val level = keyCount / 50
        var isUpLevel = false
        if (level != coinLevel) {
            // This path is used after a coin is claimed: it adopts the new level and cancels the
            // coin whose index equals it. For example, 100 dropping to 50 gives level 1 and stops
            // gold_coin_2. Level 3 has no branch here.
            if (cancelCurAnimation) {
                coinLevel = level
                when (coinLevel) {
                    0 -> {
                        cancelCoinAnimation(gold_coin_1)
                    }
                    1 -> {
                        cancelCoinAnimation(gold_coin_2)
                    }
                    2 -> {
                        cancelCoinAnimation(gold_coin_3)
                    }
                }
            } else if (isAnimationEnable && level > coinLevel) {
                isUpLevel = true
                coinLevel = level
            }
        }
        when {
            level == 3 -> {
                gold_coin_1.isEnabled = true
                gold_coin_2.isEnabled = true
                gold_coin_3.isEnabled = true
                // Reaching level 3 starts all three coin animations, not just the third.
                if (isAnimationEnable && isUpLevel) {
                    startCoinAnimation(gold_coin_1)
                    startCoinAnimation(gold_coin_2)
                    startCoinAnimation(gold_coin_3)
                }
            }
            level == 0 -> {
                gold_coin_1.isEnabled = false
                gold_coin_2.isEnabled = false
                gold_coin_3.isEnabled = false
            }
            level == 1 -> {
                gold_coin_1.isEnabled = true
                gold_coin_2.isEnabled = false
                gold_coin_3.isEnabled = false
                if (isAnimationEnable && isUpLevel) {
                    startCoinAnimation(gold_coin_1)
                }
            }
            level == 2 -> {
                gold_coin_1.isEnabled = true
                gold_coin_2.isEnabled = true
                gold_coin_3.isEnabled = false
                if (isAnimationEnable && isUpLevel) {
                    // At level 2 only the second coin animates; the first keeps whatever state it
                    // had.
                    startCoinAnimation(gold_coin_2)
                }
            }
        }
    }

    private fun startCoinAnimation(view: View) {
        // The first call inflates the animator, binds it to this coin and caches it under the
        // key_animation tag.
        var animator: Animator? = view.getTag(R.id.key_animation) as Animator?
        if (animator == null) {
            animator = AnimatorInflater.loadAnimator(context, R.animator.type_task_coin_on)
            animator.setTarget(view)
            view.setTag(R.id.key_animation, animator)
        }
        animator!!.start()
    }

    private fun cancelCoinAnimation(view: View) {
        // Does nothing if this coin never started an animation, because no animator is tagged on
        // it.
        val animator: Animator? = view.getTag(R.id.key_animation) as Animator?
        animator?.cancel()
    }

    // All three coins share this handler, so the listener cannot tell which coin was tapped.
    override fun onClick(v: View?) {
        listener?.onCoinClick()
    }

    fun setListener(listener: TypeBarListener) {
        this.listener = listener
    }

    interface TypeBarListener {
        fun onCoinClick()
    }
}
