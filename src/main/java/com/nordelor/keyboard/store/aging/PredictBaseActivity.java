/*
 * Abstract MVP activity base that reads its action type from the launching intent's "KEY_ACTION"
 * extra before the superclass onCreate runs, defaulting to 1, and exposes it through
 * getActionType.
 */
package com.nordelor.keyboard.store.aging;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sylario.coolkeyboard.base.base.BaseMvpActivity;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;

public abstract class PredictBaseActivity<T extends BasePresenter>
    extends BaseMvpActivity<T> {

  protected int actionType;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    actionType = getIntent().getIntExtra("KEY_ACTION", 1);
    super.onCreate(savedInstanceState);
  }

  public int getActionType() {
    return actionType;
  }

}
