/*
 * Connects the keyboard to the typing bar. It decides whether the bar is shown, based on the
 * remote switch, the stored on/off preference and the screen orientation. While the bar is shown,
 * it counts non-delete key presses into TypeTaskCounter, and on a coin tap it claims a reward from
 * the server. Showing creates a fresh TypeBar, hands it to faceCandidateParent and offsets the
 * transparent view by the bar's measured height; hiding reverses both steps. Later updates reach
 * the bar through faceCandidateParent.getTypeBar().
 */
package com.nordelor.keyboard.netprofit.typetask

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.ad.AdSwitch
import com.nordelor.keyboard.frame.GeneralPreferences
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager
import com.nordelor.keyboard.netprofit.NetProfitManager
import com.nordelor.keyboard.netprofit.bean.ProfitResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/** description: 打字领金币
 */
class TypeTaskController constructor(val keyboardManager: KeyboardManager) : TypeBar.TypeBarListener {

    /**
     * True from showTypeBar until hideTypeBar; it gates key counting and chooses between showing
     * and hiding.
     */
    private var isShowing = false
    val context: Context = keyboardManager.appContext
    /**
     * Created once per controller; its count is loaded from preferences at that point.
     */
    val typeTaskData = TypeTaskCounter()

    /**
     * 根据开关和屏幕方向显示或隐藏打字进度条
     */
    fun refreshVisibility(){
        // When the switch is off, the method hides the bar and returns before the day reset and
        // orientation checks.
        if (!AdSwitch.readSwitch("net_profit_switch")) {
            if (isShowing) {
                hideTypeBar()
            }
            return
        }
        if (isTypeFunctionOpen()) {
            // The reset runs before showTypeBar, so a bar created below starts from the reset
            // count.
            typeTaskData.resetIfNewDay()
        }

        val resources = context.resources
        val orientation = resources.configuration.orientation
        // Landscape hides unconditionally, even when isShowing is already false.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideTypeBar()
            return
        }

        if (!isShowing && isTypeFunctionOpen()) {
            showTypeBar()
        } else if (isShowing && !isTypeFunctionOpen()) {
            hideTypeBar()
        }
    }

    fun showTypeBar() {
        val typeBar = TypeBar(context)
        // Animation off and no cancel, so the bar shows the stored count without playing coin
        // animations.
        typeBar.updateProgress(typeTaskData.getTypeCount(), false, false)
        typeBar.setListener(this@TypeTaskController)

        keyboardManager.faceCandidateParent.showTypeBar(typeBar)

        val viewController = keyboardManager.viewController
        val transparentView = viewController.getTransparentView()
        // Mode 0 is UNSPECIFIED, so the bar reports its natural height. That height becomes the
        // middle offset that leaves room for the bar in the transparent view.
        typeBar.measure(View.MeasureSpec.makeMeasureSpec(0,0),View.MeasureSpec.makeMeasureSpec(0,0))
        transparentView.setMiddleOffset(typeBar.measuredHeight)
        transparentView.requestLayout()
        isShowing = true
    }

    fun hideTypeBar() {
        val viewController = keyboardManager.faceCandidateParent
        viewController.hideTypeBar()

        val keyboardViewer = keyboardManager.viewController
        val transparentView = keyboardViewer.getTransparentView()
        // Resetting the offset to 0 removes the space reserved in showTypeBar.
        transparentView.setMiddleOffset(0)
        transparentView.requestLayout()
        isShowing = false
    }

    fun onKeyInput(keyCode: Int) {
        // Keys are not counted while the bar is hidden, such as in landscape or with the switch
        // off.
        if(!isShowing)return
        // 删除键不计数
        if (keyCode == -5) {
            return
        }
        typeTaskData.incrementCount()
        // Animation is enabled, so crossing a multiple of 50 plays the new coin's animation. If
        // getTypeBar returns null, the count still rises.
        keyboardManager.faceCandidateParent.getTypeBar()?.updateProgress(typeTaskData.getTypeCount(), true,false)
    }

    /**
     * 保存打字次数
     */
    fun onTypeFinished(){
        // Increments live only in memory until this call writes the count and a timestamp that
        // resetIfNewDay later compares against.
        typeTaskData.saveData()
    }


    /**
     * The request runs on the io scheduler and its result is handled on the main thread, where the
     * bar is updated. A failure is ignored and leaves the count unchanged.
     */
    override fun onCoinClick() {
        CoolKeyboardApplication.getKeyboardManager()
            .getNetProfitApi()
            .queryAward(24)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ProfitResponse> { response ->
                typeTaskData.consumeReward()
                // Passing cancelCurAnimation makes the bar adopt the lower level. For example, 120
                // dropping to 70 gives level 1, stops gold_coin_2's animation and disables that
                // coin.
                keyboardManager.faceCandidateParent.getTypeBar()?.updateProgress(typeTaskData.getTypeCount(), false,true)
                DoubleCoinDialogActivity.start(
                    context,
                    response.getResponse().getAward().getAmount().toInt()
                )
            },
                Consumer<Throwable> {
                    // 没关系，静默处理
                }
            )
    }

    fun onConfigChanged(newConfig: Configuration) {
        // This mirrors the orientation checks in refreshVisibility but skips the day
        // reset check.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideTypeBar()
        } else {
            // Only the show path checks the remote switch; the hide path here does not.
            if (!isShowing && isTypeFunctionOpen() && AdSwitch.readSwitch("net_profit_switch")) {
                showTypeBar()
            } else if (isShowing && !isTypeFunctionOpen()) {
                hideTypeBar()
            }
        }
    }

    companion object {

        /**
         * Defaults to true, so the function counts as open until false is stored through
         * setTypeFunctionOpen.
         */
        fun isTypeFunctionOpen(): Boolean {
            return GeneralPreferences.getInstance().getBoolean("is_type_function_open", true)
        }

        fun setTypeFunctionOpen(isOpen: Boolean) {
            GeneralPreferences.getInstance().setBoolean("is_type_function_open", isOpen)
        }

    }

}
