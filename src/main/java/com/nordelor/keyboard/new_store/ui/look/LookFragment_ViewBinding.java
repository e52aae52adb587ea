/*
 * Connects the fragment's three required views and its retry button. The constructor looks up each
 * view by id, assigns it to the fragment, and wires the button's click to retryClick. unbind
 * clears those fields and the click listener, and may run only once.
 */
package com.nordelor.keyboard.new_store.ui.look;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class LookFragment_ViewBinding implements Unbinder {
  private LookFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View retryView;

  @UiThread
  public LookFragment_ViewBinding(final LookFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list_look, "field 'mRecyclerView'", RecyclerView.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'errorView'", ViewGroup.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.error_retry, "method 'retryClick'");
    retryView = view;
    // The debouncing listener drops clicks that come in quick succession after one it has handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retryClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    LookFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.errorView = null;
    target.loadingView = null;

    retryView.setOnClickListener(null);
    retryView = null;
  }
}
