/*
 * Binder for WithdrawAccountDialog that fills its six view fields and wires the close and confirm
 * views to onViewClicked and onConfirmClicked through DebouncingOnClickListener. The two clicked
 * views are also held here so unbind can detach their listeners. Without that step, the anonymous
 * listeners would keep calling into the dialog after its fields were cleared.
 */
package com.nordelor.keyboard.netprofit.withdraw;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class WithdrawAccountDialog_ViewBinding implements Unbinder {
    private WithdrawAccountDialog target;

    /**
     * Kept only so unbind can remove the click listeners set below.
     */
    private View closeView;
    private View confirmView;

    @UiThread
    public WithdrawAccountDialog_ViewBinding(WithdrawAccountDialog target, View source) {
        this.target = target;

        View view;
        // Looked up as a plain View first, so one reference serves both the cast field and the
        // listener.
        view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onViewClicked'");
        target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
        closeView = view;
        // DebouncingOnClickListener drops any further click that arrives before the main looper
        // runs again, so a fast double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
        view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onConfirmClicked'");
        target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", TextView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfirmClicked(v);
            }
        });
        target.mTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTip'", TextView.class);
        target.lyConfirm = Utils.findRequiredViewAsType(source, R.id.ly_confirm, "field 'lyConfirm'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WithdrawAccountDialog target = this.target;
        // Throws on a second call, because the first call nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.close = null;
        target.etName = null;
        target.etAccount = null;
        target.btConfirm = null;
        target.mTip = null;
        target.lyConfirm = null;

        // Listeners are cleared through the views held here, since the target's own fields were
        // nulled just above.
        closeView.setOnClickListener(null);
        closeView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
