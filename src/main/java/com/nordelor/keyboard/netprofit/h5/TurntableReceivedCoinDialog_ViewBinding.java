/*
 * Looks up each of TurntableReceivedCoinDialog's view fields by resource id under a root view,
 * wires the close icon to onCloseClicked, and later clears all of it in unbind. The constructor
 * and unbind are meant for the UI thread. A second unbind throws IllegalStateException.
 */
package com.nordelor.keyboard.netprofit.h5;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lezhuan.luckykeyboard.R;

public class TurntableReceivedCoinDialog_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null, which marks the bindings as cleared.
     */
    private TurntableReceivedCoinDialog target;

    /**
     * Kept only so unbind can detach the click handler from the close icon.
     */
    private View closeView;

    @UiThread
    public TurntableReceivedCoinDialog_ViewBinding(final TurntableReceivedCoinDialog target, View source) {
        this.target = target;

        // findRequiredView throws, with a message naming the field, when the id is absent from the
        // layout. A missing view therefore fails at bind time, not at first use.
        target.mTopBg = Utils.findRequiredView(source, R.id.receive_coin_dlg_view_top, "field 'mTopBg'");
        target.mTvTips = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_tv_tips, "field 'mTvTips'", TextView.class);
        target.mTvCoin = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_tv_coin, "field 'mTvCoin'", TextView.class);
        View view;
        // One lookup serves both the mIvClose field and the onCloseClicked handler, and the cast
        // checks that the view really is an ImageView.
        view = Utils.findRequiredView(source, R.id.receive_coin_dlg_iv_close, "field 'mIvClose' and method 'onCloseClicked'");
        target.mIvClose = Utils.castView(view, R.id.receive_coin_dlg_iv_close, "field 'mIvClose'", ImageView.class);
        closeView = view;
        // The debouncing listener drops a repeat click that arrives while a previous one is still
        // being handled, so a fast double tap calls dismiss only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClicked();
            }
        });
        target.mAnimationView = Utils.findRequiredViewAsType(source, R.id.receive_coin_animation_view, "field 'mAnimationView'", LottieAnimationView.class);
        target.mButton1 = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_btn_1, "field 'mButton1'", Button.class);
        target.mButton2 = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_btn2, "field 'mButton2'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and the field is nulled before the views are cleared, so
        // a second or re-entrant call hits the exception instead of clearing twice.
        TurntableReceivedCoinDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the dialog's view fields lets the views be released even while the dialog object
        // itself is still referenced.
        target.mTopBg = null;
        target.mTvTips = null;
        target.mTvCoin = null;
        target.mIvClose = null;
        target.mAnimationView = null;
        target.mButton1 = null;
        target.mButton2 = null;

        // The anonymous click listener holds the dialog, so removing it breaks the link from the
        // view back to the target.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
