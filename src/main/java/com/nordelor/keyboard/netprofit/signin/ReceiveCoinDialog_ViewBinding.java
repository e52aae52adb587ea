/*
 * Wires a ReceiveCoinDialog to its layout. The constructor looks up six required views by id and
 * stores them in the dialog's fields. It also hooks the close image to the dialog's onCloseClicked
 * through a debouncing listener. unbind reverses this: it nulls every field, detaches the close
 * listener, and may run only once per binding.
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

public class ReceiveCoinDialog_ViewBinding implements Unbinder {
  private ReceiveCoinDialog target;

  /**
   * Kept only so unbind can still reach the close view and detach its listener after the dialog's
   * own field has been nulled.
   */
  private View closeView;

  @UiThread
  public ReceiveCoinDialog_ViewBinding(final ReceiveCoinDialog target, View source) {
    this.target = target;

    target.mTopBg = Utils.findRequiredView(source, R.id.receive_coin_dlg_view_top, "field 'mTopBg'");
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_ad_container, "field 'mAdContainer'", FrameLayout.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_tv_tips, "field 'mTvTips'", TextView.class);
    target.mTvCoin = Utils.findRequiredViewAsType(source, R.id.receive_coin_dlg_tv_coin, "field 'mTvCoin'", TextView.class);
    // One lookup serves both the field and the click handler, and the description names both uses,
    // so a missing id reports them together in the error.
    View view = Utils.findRequiredView(source, R.id.receive_coin_dlg_iv_close, "field 'mIvClose' and method 'onCloseClicked'");
    target.mIvClose = Utils.castView(view, R.id.receive_coin_dlg_iv_close, "field 'mIvClose'", ImageView.class);
    closeView = view;
    // The debouncing listener filters rapid repeat taps, so a quick double tap does not call
    // onCloseClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
    target.mAnimationView = Utils.findRequiredViewAsType(source, R.id.receive_coin_animation_view, "field 'mAnimationView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local so the binding's field can be cleared first, and a second
    // unbind then fails on the check below instead of touching views again.
    ReceiveCoinDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBg = null;
    target.mAdContainer = null;
    target.mTvTips = null;
    target.mTvCoin = null;
    target.mIvClose = null;
    target.mAnimationView = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
