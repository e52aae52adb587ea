/*
 * Runs a scratch-card screen as the passive view of a presenter. The presenter drives the screen
 * through the contract methods: the three prize images, the remaining count, the coin count, and
 * the loading, ready and started states. User actions go back to it: the start button calls
 * startScratch, and a finished scratch calls onScratchFinished. onCreate styles the window,
 * inflates the layout and wires the listeners before it adds the presenter as a lifecycle
 * observer. All view lookups go through find, which caches views by id.
 */
package com.nordelor.keyboard.netprofit.scratch

import android.animation.Animator
import android.animation.AnimatorInflater
import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.nordelor.keyboard.new_store.ui.money.MoneyView
import com.nordelor.keyboard.generated.ids.ViewIds
import com.sylario.coolkeyboard.base.utils.ViewStyler
import com.sylario.coolkeyboard.base.widget.ScratchView
import com.lezhuan.luckykeyboard.R

class ScratchCardActivity : AppCompatActivity(), ScratchCardContract.ScratchCardView, MoneyView {
    private var startButtonAnimator: Animator? = null
    /**
     * Stays null until the first call to find creates it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Built in the field initializer, passing this activity twice: once as the contract view and
     * once as the MoneyView.
     */
    private val presenter = ScratchCardPresenter(this, this)

    /**
     * Each argument is turned into a drawable by getPrizeDrawable, so a value outside 0 to 3 shows
     * box a.
     */
    override fun showScratchState(first: Int, second: Int, third: Int) {
        find<ImageView>(ViewIds.gift_image_first).setImageResource(getPrizeDrawable(first))
        find<ImageView>(ViewIds.gift_image_second).setImageResource(getPrizeDrawable(second))
        find<ImageView>(ViewIds.gift_image_third).setImageResource(getPrizeDrawable(third))
    }

    override fun showRemaining(remaining: Int) {
        find<TextView>(ViewIds.scratch_time_text).text = remaining.toString()
    }

    override fun showCoinCount(count: Int) {
        find<TextView>(ViewIds.user_icon_text).text = count.toString()
    }

    override fun getAdContainer(): FrameLayout {
        return find(ViewIds.bottom_ad_container)
    }

    override fun getActivity2(): Activity {
        return this
    }


    override fun showLoading() {
        find<RelativeLayout>(ViewIds.loading_view).visibility = View.VISIBLE
    }

    /**
     * Only hides the loading overlay and leaves the scratch card as it is.
     */
    override fun refresh() {
        find<RelativeLayout>(ViewIds.loading_view).visibility = View.GONE
    }

    /**
     * Sets the ready state: the unstarted mask, a visible start button and a reset surface.
     * Scratching stays disabled until the started state is set.
     */
    override fun hideLoading() {
        find<ScratchView>(ViewIds.scratch_view).setOverlayResource(R.drawable.scratch_card_mask)
        setScratchEnabled(true)
        clearScratchView()
        setScratchEnabled3(false)
    }

    /**
     * Sets the started state: the started mask, a hidden start button and a surface that accepts
     * touch again.
     */
    override fun refreshCoins() {
        find<ScratchView>(ViewIds.scratch_view).setOverlayResource(R.drawable.scratch_card_mask_started)
        setScratchEnabled(false)
        setScratchEnabled3(true)
    }

    /**
     * INVISIBLE keeps the button's layout space, so nearby views do not move when it hides.
     */
    override fun setScratchEnabled(enabled: Boolean) {
        val startButton: ImageButton = find<ImageButton>(ViewIds.btn_start_scratch)
        startButton.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    fun clearScratchView() {
        val scratchView: ScratchView = find<ScratchView>(ViewIds.scratch_view)
        scratchView.reset()
    }

    /**
     * Sets both enabled and clickable on the same cached ScratchView, so the two flags always
     * match.
     */
    fun setScratchEnabled3(enabled: Boolean) {
        val scratchView = find<ScratchView>(ViewIds.scratch_view)
        scratchView.isEnabled = enabled
        val scratchView2 = find<ScratchView>(ViewIds.scratch_view)
        scratchView2.isClickable = enabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewStyler.setupWindow(this)
        ViewStyler.setupStatusBar(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scratch_card_activity)
        ViewStyler.fitTopView(applicationContext, find<FrameLayout>(ViewIds.top_container))
        setupViews()
        lifecycle.addObserver(presenter)
    }

    override fun onDestroy() {
        // The end listener restarts the animation in a loop. Cancelling it and then removing all
        // listeners stops the loop and drops the listener that holds this activity.
        startButtonAnimator?.cancel()
        startButtonAnimator?.removeAllListeners()
        super.onDestroy()
    }

    private fun setupViews() {
        find<ImageButton>(ViewIds.btn_back).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onBackPressed()
                    }

                }
        )
        find<TextView>(ViewIds.rule_text).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        BottomRuleDialog(this@ScratchCardActivity).show()
                    }

                }
        )

        find<ScratchView>(ViewIds.scratch_view).setThreshold(50)
        find<ScratchView>(ViewIds.scratch_view).setListener(
                object : ScratchView.ScratchListener {
                    override fun onComplete(view: View) {
                        // Only completion is passed on; onProgress ignores intermediate
                        // percentages.
                        presenter.onScratchFinished()
                    }

                    override fun onProgress(percent: Int) {
                    }

                }
        )
        find<ImageButton>(ViewIds.btn_start_scratch).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        presenter.startScratch()
                        // Runs after startScratch on every tap, including taps the presenter might
                        // reject.
                        ScratchStatistics.sendPlayScratchEvent()
                    }

                }
        )
        // Loaded from an animator resource and aimed at the start button. It starts once setup
        // ends and loops through the end listener below.
        this.startButtonAnimator = AnimatorInflater.loadAnimator(this, R.animator.scratch_start_button)
        startButtonAnimator?.setTarget(find<ImageButton>(ViewIds.btn_start_scratch))
        startButtonAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                // Restart to keep the start button animating while the screen is open
                if (!isFinishing) {
                    animation?.start()
                }

            }

            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

        })
        startButtonAnimator?.start()
    }

    /**
     * Indices 0 to 3 map to boxes a to d. Any other value, such as -1 or 4, falls back to box a.
     */
    private fun getPrizeDrawable(prizeIndex: Int): Int {
        return when (prizeIndex) {
            0 -> R.drawable.scratch_gift_box_a
            1 -> R.drawable.scratch_gift_box_b
            2 -> R.drawable.scratch_gift_box_c
            3 -> R.drawable.scratch_gift_box_d
            else -> R.drawable.scratch_gift_box_a
        }
    }

    // Looks up a view by id, caching the result for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A null entry means the id was never found or was cached as missing. Either way the view
        // is looked up again, so a miss is retried on each call.
        if (view == null) {
            view = findViewById<View>(id)
            cache[id] = view
        }
        // The cast is unchecked, so asking for the wrong view type fails only where the caller
        // uses the result.
        return view as T
    }
}
