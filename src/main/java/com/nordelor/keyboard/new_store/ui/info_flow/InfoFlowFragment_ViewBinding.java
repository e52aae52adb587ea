/*
 * Binds the fragment's text view and clears it again: the constructor looks up the required view
 * by id and stores it on the fragment, and unbind sets the field back to null.
 */
package com.nordelor.keyboard.new_store.ui.info_flow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class InfoFlowFragment_ViewBinding implements Unbinder {
  private InfoFlowFragment target;

  @UiThread
  public InfoFlowFragment_ViewBinding(InfoFlowFragment target, View source) {
    this.target = target;

    target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    InfoFlowFragment target = this.target;
    // A second unbind finds the target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
  }
}
