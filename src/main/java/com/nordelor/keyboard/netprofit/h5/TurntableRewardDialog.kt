/*
 * Full-screen, non-cancelable dialog that plays a Lottie animation on show and invokes
 * dismissCallback when the animation ends. It also closes itself after a timer, and its dismiss
 * listener clears that timer.
 */
package com.nordelor.keyboard.netprofit.h5

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.sylario.coolkeyboard.base.widget.BaseDialog
import com.lezhuan.luckykeyboard.R

class TurntableRewardDialog(context: Context) : BaseDialog(context) {

    // BaseDialog calls initView from its constructor, before this class's initializers run, so the
    // view set there must not have an initializer that would reset it.
    private lateinit var animationView: LottieAnimationView

    /**
     * Runs only when the animation ends; the timed close and other dismisses do not call it.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.turntable_ad_animate_dialog

    /**
     * Initialized after initView has run, but the dismiss listener reads it only when it fires, by
     * which time it is set.
     */
    private val handler = Handler()

    override fun initView(view: View?) {
        if (window != null) {
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setCancelable(false)

        animationView = view!!.findViewById(R.id.animation_view)
        animationView?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                this@TurntableRewardDialog.dismissCallback?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        // Cancels the pending auto-close when the dialog is closed earlier.
        setOnDismissListener { handler.removeCallbacksAndMessages(null) }
    }

    // The dialog closes itself after five seconds.
    override fun show() {
        super.show()
        animationView?.playAnimation()
        handler.postDelayed({ this@TurntableRewardDialog.dismiss() }, 5000)
    }

    override fun dismiss() {
        // The isShowing check makes a repeated dismiss a no-op, and errors from the base dismiss
        // are swallowed.
        if (isShowing) {
            try {
                super.dismiss()
            } catch (ignore: Exception) {
            }
        }
    }
}
