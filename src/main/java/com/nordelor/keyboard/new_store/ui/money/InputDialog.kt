/*
 * Shows a full-screen input dialog that focuses its text field and opens the soft keyboard when
 * shown, then watches the window's visible height to tell when the keyboard opens or closes.
 * setupListeners puts a global layout listener on the decor view. A drop of more than 200 px
 * counts as opening, and a rise of more than 200 px counts as closing, which dismisses the dialog.
 * Tapping the root layout also dismisses it. On dismissal the dismiss listener clears the text and
 * removes the layout listener.
 */
package com.nordelor.keyboard.new_store.ui.money

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.sylario.coolkeyboard.base.widget.BaseDialog
import com.lezhuan.luckykeyboard.R

class InputDialog protected constructor() : BaseDialog(null) {
    /**
     * Held so the dismiss listener can remove the same listener instance it registered.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    @Override
    override fun getLayoutId(): Int {
        return R.layout.dialog_input
    }

    @Override
    override fun initView(view: View) {
        // On API 21 and later the window draws a transparent status bar itself; older versions
        // fall back to the translucent-status flag.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow()!!.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            getWindow()!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow()!!.setStatusBarColor(Color.TRANSPARENT)
        } else {
            getWindow()!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        val params: WindowManager.LayoutParams = getWindow()!!.getAttributes()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        getWindow()!!.setAttributes(params)
        // Pans the window instead of resizing it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        findViewById<ConstraintLayout>(R.id.cl_root).setOnClickListener(object : View.OnClickListener {
            @Override
            public override fun onClick(v: View) {
                dismiss()
            }
        })
        setupListeners()
    }

    private fun setupListeners() {
        val decorView: View? = getWindow()!!.getDecorView()
        val listener: ViewTreeObserver.OnGlobalLayoutListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // Visible height at the last decision; 0 means no baseline has been recorded yet.
                var lastHeight: Int = 0

                public override fun onGlobalLayout() {
                    val visibleFrame: Rect = Rect()
                    decorView!!.getWindowVisibleDisplayFrame(visibleFrame)
                    val currentHeight: Int = visibleFrame.height()
                    // The first layout only records the baseline, so no open or close is reported
                    // for it.
                    if (lastHeight == 0) {
                        lastHeight = currentHeight
                        return
                    }
                    if (lastHeight == currentHeight) {
                        return
                    }

                    // Changes of 200 px or less leave lastHeight untouched, so they are measured
                    // against the last baseline. Example: baseline 1920 and keyboard shown gives
                    // 1100, a drop of 820, so opening is reported and 1100 becomes the baseline.
                    // Hiding the keyboard brings back 1920, a rise of 820, and the next branch
                    // dismisses the dialog.
                    if (lastHeight - currentHeight > 200) {
                        // 键盘打开
                        this@InputDialog.onKeyboardOpened()
                        lastHeight = currentHeight
                        return
                    }
                    if (currentHeight - lastHeight > 200) {
                        dismissDialog()
                        lastHeight = currentHeight
                        return
                    }
                }
            }
        layoutListener = listener
        decorView!!.getViewTreeObserver().addOnGlobalLayoutListener(listener)
        setOnDismissListener(object : DialogInterface.OnDismissListener {
            public override fun onDismiss(dialog: DialogInterface) {
                findViewById<EditText>(R.id.edit_type).setText("")
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener)
            }
        })
    }

    private fun onKeyboardOpened() {
    }

    private fun dismissDialog() {
        dismiss()
    }

    @Override
    override fun show() {
        // Focus is requested only after super.show(), so the field is in a showing window.
        super.show()
        findViewById<EditText>(R.id.edit_type).requestFocus()
        setKeyboardVisible(findViewById<EditText>(R.id.edit_type).isFocused(), findViewById<EditText>(R.id.edit_type))
    }

    private fun setKeyboardVisible(open: Boolean, v: View?) {
        if (v == null) return
        if (v.getContext() == null) return

        val imm = v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (open) {
            // Posted so showSoftInput runs after the current message, once the just-shown window
            // has taken focus; Handler() binds to the calling thread's looper.
            Handler().post { imm.showSoftInput(v, 0) }
        } else if (v.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
        }
    }
}
