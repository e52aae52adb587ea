/*
 * Binds aging_loading_view from the source view into AgingActivity.mFlLoading as a FrameLayout,
 * failing if the view is missing or of another type. unbind clears the field and works once; a
 * second call throws IllegalStateException.
 */
package com.nordelor.keyboard.store.aging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class AgingActivity_ViewBinding implements Unbinder {

  private AgingActivity target;

  @UiThread
  public AgingActivity_ViewBinding(AgingActivity target, View source) {
    this.target = target;
    target.mFlLoading = Utils.findRequiredViewAsType(source, R.id.aging_loading_view, "field 'mFlLoading'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlLoading = null;
  }
}
