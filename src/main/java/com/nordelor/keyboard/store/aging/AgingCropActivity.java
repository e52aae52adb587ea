/*
 * Hosts AgingCropFragment. start stores the Bundle from AgingCropFragment.createArguments under
 * KEY_DATA and the action type under KEY_ACTION. initViews builds the fragment with actionType and
 * gives it that Bundle. The presenter, fragment and ad hooks are empty or return null.
 */
package com.nordelor.keyboard.store.aging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.ViewStyler;
import com.lezhuan.luckykeyboard.R;

public class AgingCropActivity extends PredictBaseActivity {

  public static void start(Context context, @NonNull String imagePath, @Nullable String userPic, int actionType, boolean fromAge) {
    Bundle data = AgingCropFragment.createArguments(imagePath, userPic);
    Intent intent = new Intent(context, AgingCropActivity.class);
    // NEW_TASK lets start be called from a context that is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("KEY_DATA", data);
    intent.putExtra("KEY_ACTION", actionType);
    context.startActivity(intent);
  }

  @Override
  protected void initViews() {
    ViewStyler.applyStyle(this);

    AgingCropFragment cropFragment = new AgingCropFragment(actionType);
    // The fragment receives the same Bundle that start stored, holding the image path and the
    // optional user picture.
    cropFragment.setArguments(getIntent().getBundleExtra("KEY_DATA"));
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, cropFragment, "AgingCropFragment")
        .commit();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.aging_crop_activity;
  }

  @Override
  protected BasePresenter createBasePresenter() {
    // No presenter is created because nothing in this activity calls one.
    return null;
  }

  @Override
  protected void initFragment() {

  }

  @Override
  protected void initAds() {

  }

}
