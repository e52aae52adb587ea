/*
 * Shows a three-step onboarding overlay. All three step layouts are inflated into this frame at
 * once, and only the child whose index matches the current step is visible. Each step's button, or
 * a back press, moves one step forward, and the last step hides the whole overlay. The companion
 * reads an A/B switch and a stored flag that callers can use to decide whether to show the guide
 * at all.
 */
package com.nordelor.keyboard.netprofit.guide

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.abtest.AbTestManager
import com.nordelor.keyboard.frame.GeneralPreferences
import com.lezhuan.luckykeyboard.R

class UserGuideView : FrameLayout {
    /**
     * Index of the visible child, shared by showStep and handleBackPress; it starts at 0 and stays
     * at 2 once the guide is hidden.
     */
    private var currentStep = 0

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        initViews()
    }

    fun initViews() {
        val inflater = LayoutInflater.from(context)
        // With attachToRoot true, inflate returns this view rather than the step layout, so the
        // three lookups below search every step and rely on the button ids being distinct.
        val step01 = inflater.inflate(R.layout.netprofit_guide_01, this, true)
        val step02 = inflater.inflate(R.layout.netprofit_guide_02, this, true)
        val step03 = inflater.inflate(R.layout.netprofit_guide_03, this, true)
        step01.findViewById<View>(R.id.btn_next_01).setOnClickListener { showStep(1) }
        step02.findViewById<View>(R.id.btn_next_02).setOnClickListener { showStep(2) }
        step03.findViewById<View>(R.id.btn_next_03).setOnClickListener { visibility = View.GONE }
        showStep(0)
    }

    fun showStep(i: Int) {
        // Children are indexed in inflation order, so step i is the i-th layout inflated in
        // initViews.
        for (step in 0 until childCount) {
            getChildAt(step)?.visibility = View.INVISIBLE
        }
        // An index past the last child leaves every step invisible; for example, showStep(3) with
        // three children shows nothing.
        if (i < childCount) {
            getChildAt(i)?.visibility = View.VISIBLE
        }
        currentStep = i
    }

    // Back press moves to the next guide step, or hides the guide after the last one.
    fun handleBackPress(): Boolean {
        // A hidden guide returns false and leaves the back press to the caller.
        if (visibility == View.VISIBLE) {
            // Steps 0 and 1 advance to the next step, and step 2 hides the overlay.
            if (currentStep == 0 || currentStep == 1) {
                showStep(currentStep + 1)
            } else {
                visibility = View.GONE
            }
            return true
        }
        return false
    }

    companion object {

        // An empty switch value counts as enabled.
        val isSwitchOn: Boolean
            get() {
                // Any non-empty value other than "1" turns the guide off.
                val switch = AbTestManager.getInstance(CoolKeyboardApplication.getAppContext()).getConfigValue(861, "switch")
                return if (TextUtils.isEmpty(switch)) {
                    true
                } else "1" == switch
            }

        /**
         * Stored under a single preference key; it reads false until it is set.
         */
        var isGuideShown: Boolean
            get() = GeneralPreferences.getInstance().getBoolean("netprofit_user_guide", false)
            set(shown) = GeneralPreferences.getInstance().setBoolean("netprofit_user_guide", shown)
    }
}
