/*
 * Shows the rule layout as a dialog pinned to the bottom of the screen, spanning the full width
 * and only as tall as its content, with a close button that dismisses it.
 */
package com.nordelor.keyboard.netprofit.scratch

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.lezhuan.luckykeyboard.R

class BottomRuleDialog(context: Context) : Dialog(context, R.style.BaseDialog) {
    val layoutId: Int get() = R.layout.rule_win_layout

    init {
        setContentView(layoutId)
        findViewById<View?>(R.id.btn_close)?.setOnClickListener { dismiss() }

        getWindow()?.setGravity(Gravity.BOTTOM)
        getWindow()?.getDecorView()?.setPadding(0, 0, 0, 0)
        val params = getWindow()?.getAttributes()
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The changed attributes are assigned back to the window so the new width and height take
        // effect.
        getWindow()?.attributes = params
    }
}
