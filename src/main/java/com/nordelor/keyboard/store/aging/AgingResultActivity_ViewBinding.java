/*
 * Looks up AgingResultActivity's loading overlay and ad container by id and assigns them to its
 * fields, throwing if either is missing or of another class. unbind nulls both fields and throws
 * if called a second time.
 */
package com.nordelor.keyboard.store.aging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class AgingResultActivity_ViewBinding implements Unbinder {
  private AgingResultActivity target;

  @UiThread
  public AgingResultActivity_ViewBinding(AgingResultActivity target, View source) {
    this.target = target;

    target.mFlLoading = Utils.findRequiredViewAsType(source, R.id.aging_loading_view, "field 'mFlLoading'", FrameLayout.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgingResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated unbind hits the null check above.
    this.target = null;

    target.mFlLoading = null;
    target.mAdContainer = null;
  }
}
