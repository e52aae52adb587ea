/*
 * Wraps the withdraw confirm layout in a BaseDialog. The close view only dismisses it, and the
 * confirm view's action is supplied from outside.
 */
package com.nordelor.keyboard.netprofit.withdraw;

import android.content.Context;
import android.view.View;

import com.sylario.coolkeyboard.base.widget.BaseDialog;
import com.lezhuan.luckykeyboard.R;

/**
 * Last question before a withdrawal is sent: confirm hands on to the listener, close dismisses.
 */
public class WithdrawConfirmDialog extends BaseDialog {

    private View confirm;

    public WithdrawConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.withdraw_confirm_dialog_layout;
    }

    @Override
    protected void initView(View contentView) {
        // The confirm view is kept so setConfirmListener can attach the caller's action later.
        confirm = contentView.findViewById(R.id.withdraw_confirm_ok);
        contentView.findViewById(R.id.withdraw_confirm_close).setOnClickListener(v -> dismiss());
    }

    /**
     * initView must have run first, because confirm stays null until then.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }
}
