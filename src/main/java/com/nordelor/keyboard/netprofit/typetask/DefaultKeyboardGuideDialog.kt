/*
 * A dialog with two buttons: one opens KeyboardEnableGKActivity with the argument 4, the other
 * only closes. Both dismiss the dialog after their click.
 */
package com.nordelor.keyboard.netprofit.typetask

import android.content.Context
import android.view.View

import butterknife.ButterKnife
import butterknife.OnClick

import com.nordelor.keyboard.preferences.KeyboardEnableGKActivity
import com.sylario.coolkeyboard.base.widget.BaseDialog
import com.lezhuan.luckykeyboard.R

class DefaultKeyboardGuideDialog(context: Context?) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.type_task_default_keyboard_dialog

    override fun initView(view: View?) {
        // The click handlers marked with @OnClick only work once this bind has run on the inflated
        // view.
        ButterKnife.bind(this, view!!)
    }

    @OnClick(R.id.btn_to_set_default)
    fun handleToSetDefault() {
        KeyboardEnableGKActivity.start(context, 4)
        dismiss()
    }

    @OnClick(R.id.btn_close)
    fun handleClose() {
        dismiss()
    }


}
