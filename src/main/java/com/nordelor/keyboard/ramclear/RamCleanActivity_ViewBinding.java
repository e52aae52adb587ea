/*
 * Binds RamCleanActivity's two view fields by id in the constructor and nulls them in unbind.
 * ButterKnife.bind in RamCleanActivity.onCreate creates this binding.
 */
package com.nordelor.keyboard.ramclear;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nordelor.keyboard.ad.setting_banner.CustomBannerAdView;
import com.lezhuan.luckykeyboard.R;

public class RamCleanActivity_ViewBinding implements Unbinder {
  private RamCleanActivity target;

  @UiThread
  public RamCleanActivity_ViewBinding(RamCleanActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout; its message names the
    // field given here.
    target.mBannerAdContainer = Utils.findRequiredViewAsType(source, R.id.clean_banner_container, "field 'mBannerAdContainer'", CustomBannerAdView.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.close, "field 'mIvClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RamCleanActivity target = this.target;
    // Calling unbind a second time throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBannerAdContainer = null;
    target.mIvClose = null;
  }
}
