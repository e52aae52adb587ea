/*
 * A transparent screen that focuses a text field, opens the soft keyboard, and closes itself once
 * the keyboard is hidden again. 100 ms after setup, it registers a layout listener and then
 * requests focus and input. The listener compares the window's visible height with the last
 * recorded height to see when the keyboard appears or goes away. A tap on the root layout also
 * finishes the screen, and onDestroy removes the pending posts and the layout listener.
 */
package com.nordelor.keyboard.netprofit.typetask

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.nordelor.keyboard.base.BaseActivity
import com.lezhuan.luckykeyboard.R

class InputActivity : BaseActivity() {

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flags are set before super.onCreate and setContentView. On Lollipop and later
        // the status bar is drawn transparent; older versions use the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input)
        initViews()
    }

    private fun initViews() {
        // With ADJUST_PAN, the content is panned rather than resized when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        findViewById<ConstraintLayout>(R.id.cl_root).setOnClickListener {
            finish()
        }

        // The listener is added before focus is requested, so the first layout pass after that
        // records the height without the keyboard.
        handler.postDelayed(Runnable {
            addKeyboardListener()

            findViewById<EditText>(R.id.edit_type).requestFocus()
            // The keyboard is requested only when requestFocus actually gave the field focus.
            setSoftInputVisible(findViewById<EditText>(R.id.edit_type).isFocused, findViewById(R.id.edit_type))
        }, 100)
    }

    private fun addKeyboardListener() {
        val rootView = window.decorView
        // A value of 0 means no height has been recorded yet, so the first layout only records a
        // baseline.
        var lastHeight = 0
        // A change of the visible height by more than 200px means the keyboard was shown or hidden
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val visibleHeight = r.height()
                if (lastHeight == 0) {
                    lastHeight = visibleHeight
                } else if (lastHeight != visibleHeight) {
                    // Say the baseline is 1800 px. When the keyboard opens and the height becomes
                    // 1000, the drop of 800 updates the baseline, and handleKeyboardShown does
                    // nothing. When the height returns to 1800, the rise of 800 finishes the
                    // activity. A change of 200 px or less leaves the baseline as it is.
                    if (lastHeight - visibleHeight > 200) {
                        handleKeyboardShown()
                        lastHeight = visibleHeight
                    } else if (visibleHeight - lastHeight > 200) {
                        finishActivity()
                        lastHeight = visibleHeight
                    }
                }
            }
        }

        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun handleKeyboardShown() {

    }

    private fun finishActivity() {
        finish()
    }

    /**
     * A Handler created with no arguments uses the looper of the thread that builds the activity.
     * This property is set up at construction, before onCreate posts to it.
     */
    private var handler = Handler()

    override fun onDestroy() {

        handler.removeCallbacksAndMessages(null)
        val rootView = window.decorView
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroy()
    }

    private fun setSoftInputVisible(show: Boolean, v: View?) {
        // A null view, or a view without a context, is ignored.
        if (v == null || v.context == null) {
            return
        }
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) {
            // The show call is posted, so it runs after the current main-thread message. Hiding
            // happens at once, but only while the view still has a window token.
            handler.post { imm.showSoftInput(v, 0) }
        } else if (v.windowToken != null) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }
}
