/*
 * Abstract fragment base that holds an action type given at construction and keeps it across
 * recreation by saving it under "KEY_ACTION" and restoring it before the superclass onCreate runs.
 */
package com.nordelor.keyboard.store.aging;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;

public abstract class AgingActionBase<T extends BasePresenter>
    extends BaseFragment<T> {

  protected int actionType;

  public AgingActionBase(int actionType) {
    this.actionType = actionType;
  }



  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      int action = savedInstanceState.getInt("KEY_ACTION", -1);
      // Only a positive saved value replaces the constructor value; a missing key yields -1 and,
      // like zero, leaves it unchanged.
      if (action > 0) {
        actionType = action;
      }
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("KEY_ACTION", actionType);
  }
}
