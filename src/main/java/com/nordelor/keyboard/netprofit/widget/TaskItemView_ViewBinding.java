/*
 * Fills the four text fields of a TaskItemView from its inflated layout and clears them again on
 * unbind. TaskItemView.init reaches this through ButterKnife.bind(this), with the view acting as
 * both target and source, so the fields are ready right after inflation.
 */
package com.nordelor.keyboard.netprofit.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lezhuan.luckykeyboard.R;

public class TaskItemView_ViewBinding implements Unbinder {
  private TaskItemView target;

  @UiThread
  public TaskItemView_ViewBinding(TaskItemView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing, naming the field in the message.
    target.mTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'mTaskName'", TextView.class);
    target.mTaskDesc = Utils.findRequiredViewAsType(source, R.id.tv_task_desc, "field 'mTaskDesc'", TextView.class);
    target.mTaskReward = Utils.findRequiredViewAsType(source, R.id.tv_task_reward, "field 'mTaskReward'", TextView.class);
    target.mBtnTrigger = Utils.findRequiredViewAsType(source, R.id.btn_task_trigger, "field 'mBtnTrigger'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskItemView target = this.target;
    // Repeat calls throw. After this the view's text fields are null, so its setters would throw
    // until it is bound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTaskName = null;
    target.mTaskDesc = null;
    target.mTaskReward = null;
    target.mBtnTrigger = null;
  }
}
