/*
 * Looks up ReceiveCoinDialog2's view fields by resource id under a root view, and wires the close
 * icon and the more-reward button to the dialog's click methods. unbind clears the fields and
 * detaches both handlers. It may be called only once, and a second call throws
 * IllegalStateException.
 */
package com.nordelor.keyboard.netprofit.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lezhuan.luckykeyboard.R;

public class ReceiveCoinDialog2_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null to mark the bindings as cleared.
     */
    private ReceiveCoinDialog2 target;

    /**
     * The two clickable views are kept only so unbind can remove their listeners.
     */
    private View closeView;
    private View moreRewardView;

    @UiThread
    public ReceiveCoinDialog2_ViewBinding(final ReceiveCoinDialog2 target, View source) {
        this.target = target;

        // A missing id throws at bind time, with a message naming the field, and a view of the
        // wrong type fails the typed lookup the same way.
        target.mTopBg = Utils.findRequiredView(source, R.id.receive_coin_dlg_view_top, "field 'mTopBg'");
        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_ad_container, "field 'mAdContainer'", FrameLayout.class);
        target.mTvTips = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_tv_tips, "field 'mTvTips'", TextView.class);
        target.mTvCoin = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_tv_coin, "field 'mTvCoin'", TextView.class);
        View view;
        // One lookup fills mIvClose and also carries the onCloseClicked handler.
        view = Utils.findRequiredView(source, R.id.receive_coin_dlg_iv_close, "field 'mIvClose' and method 'onCloseClicked'");
        target.mIvClose = Utils.castView(view, R.id.receive_coin_dlg_iv_close, "field 'mIvClose'", ImageView.class);
        closeView = view;
        // The debouncing listener drops a rapid repeat click, so dismiss is not triggered twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClicked();
            }
        });
        target.mAnimationView = Utils.findRequiredViewAsType(source, R.id.receive_coin_animation_view, "field 'mAnimationView'", LottieAnimationView.class);
        // The more-reward button has no field in the dialog, so it is looked up only to attach
        // onMoreRewardClicked.
        view = Utils.findRequiredView(source, R.id.receive_coin_dlg_btn_more_reward, "method 'onMoreRewardClicked'");
        moreRewardView = view;
        // Debouncing keeps a double tap from calling onMoreReward and sending the statistic twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreRewardClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied and then nulled, so a repeated call hits the exception before
        // touching any views.
        ReceiveCoinDialog2 target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clears the six bound fields. The more-reward button is not among them because it was
        // never stored on the dialog.
        target.mTopBg = null;
        target.mAdContainer = null;
        target.mTvTips = null;
        target.mTvCoin = null;
        target.mIvClose = null;
        target.mAnimationView = null;

        // Both listeners capture the dialog, so they are removed before the view references are
        // dropped.
        closeView.setOnClickListener(null);
        closeView = null;
        moreRewardView.setOnClickListener(null);
        moreRewardView = null;
    }
}
