/*
 * Binds AvatarResultFragment's recycleView field to the view with id recycle_view in a root view,
 * and clears that field on unbind.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.avatar.result;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class AvatarResultFragment_ViewBinding implements Unbinder {
  private AvatarResultFragment target;

  @UiThread
  public AvatarResultFragment_ViewBinding(AvatarResultFragment target, View source) {
    this.target = target;

    target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarResultFragment target = this.target;
    // unbind may run only once; a second call finds target null and throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleView = null;
  }
}
