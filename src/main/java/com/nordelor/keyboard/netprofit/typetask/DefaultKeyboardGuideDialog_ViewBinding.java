/*
 * Connects a DefaultKeyboardGuideDialog's set-default and close buttons to its handleToSetDefault
 * and handleClose methods, binding no fields. Both listeners debounce rapid taps. unbind detaches
 * both listeners and may run only once.
 */
package com.nordelor.keyboard.netprofit.typetask;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public final class DefaultKeyboardGuideDialog_ViewBinding implements Unbinder {
  private DefaultKeyboardGuideDialog target;

  /**
   * The button references are held only so unbind can remove their listeners, since the dialog
   * keeps no fields for them.
   */
  private View setDefaultView;

  private View closeView;

  @UiThread
  public DefaultKeyboardGuideDialog_ViewBinding(final DefaultKeyboardGuideDialog target,
      View source) {
    this.target = target;

    setDefaultView = Utils.findRequiredView(source, R.id.btn_to_set_default, "method 'handleToSetDefault'");
    setDefaultView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleToSetDefault();
      }
    });
    closeView = Utils.findRequiredView(source, R.id.btn_close, "method 'handleClose'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClose();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared directly because no dialog fields need nulling afterwards; a second
    // call throws on the check above.
    target = null;

    setDefaultView.setOnClickListener(null);
    setDefaultView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
