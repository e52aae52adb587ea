/*
 * Binds AgingDisplayFragment's views by id into its fields and attaches debounced click listeners
 * that call its share, save, age-source, back, retry and three cover handlers. The constructor
 * runs once per inflated layout, and unbind must then be called once to null the bound fields and
 * detach every listener. Views wired only for clicks are remembered here rather than on the
 * fragment, so unbind can still reach them.
 */
package com.nordelor.keyboard.store.aging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nordelor.keyboard.store.aging.widget.LoadingView;
import com.lezhuan.luckykeyboard.R;

public class AgingDisplayFragment_ViewBinding implements Unbinder {
  /**
   * Set to null at the start of unbind; a null target marks the bindings as already released.
   */
  private AgingDisplayFragment target;

  /**
   * Each click-wired view is held so unbind can remove its listener; ageSourceView, backView,
   * retryView and the three cover views have no field on the fragment.
   */
  private View shareView;

  private View saveView;

  private View ageSourceView;

  private View backView;

  private View retryView;

  private View coverSourceView;

  private View cover60View;

  private View cover80View;

  @UiThread
  public AgingDisplayFragment_ViewBinding(final AgingDisplayFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, quoting the description string, if the id
    // is absent or the view is not of the requested class. A layout that drops one of these ids
    // therefore fails here, at bind time.
    target.mAgingImg = Utils.findRequiredViewAsType(source, R.id.aging_img, "field 'mAgingImg'", ImageView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.rl_titleBar, "field 'mTitleBar'", RelativeLayout.class);
    target.mButtonGroup = Utils.findRequiredViewAsType(source, R.id.aging_btn_group_age, "field 'mButtonGroup'", RadioGroup.class);
    target.mLoadingLayout = Utils.findRequiredView(source, R.id.aging_loading_layout, "field 'mLoadingLayout'");
    target.mLoadingAnim = Utils.findRequiredViewAsType(source, R.id.aging_loading_anim, "field 'mLoadingAnim'", LoadingView.class);
    target.mErrorLayout = Utils.findRequiredView(source, R.id.aging_error_layout, "field 'mErrorLayout'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.aging_age_bar, "field 'mSeekBar'", SeekBar.class);
    target.mErrorImage = Utils.findRequiredViewAsType(source, R.id.error_image, "field 'mErrorImage'", ImageView.class);
    // Share and save serve as both a fragment field and a click target, so each is stored on the
    // fragment and also kept locally for unbind.
    view = Utils.findRequiredView(source, R.id.aging_btn_share, "field 'mShareBtn' and method 'clickShare'");
    target.mShareBtn = view;
    shareView = view;
    // ButterKnife's DebouncingOnClickListener ignores taps that arrive before the previous one has
    // been handled, so a quick double tap calls clickShare once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShare(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.aging_btn_save, "field 'mSaveBtn' and method 'clickSave'");
    target.mSaveBtn = view;
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave(p0);
      }
    });
    target.mBtnGetResult = Utils.findRequiredViewAsType(source, R.id.aging_btn_get_result, "field 'mBtnGetResult'", Button.class);
    target.mIvMask = Utils.findRequiredViewAsType(source, R.id.aging_iv_blur_mask, "field 'mIvMask'", ImageView.class);
    // Bound for its click only; the description names no field, so the fragment keeps no reference
    // to this view.
    view = Utils.findRequiredView(source, R.id.aging_btn_age_source, "method 'clickAgeSource'");
    ageSourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAgeSource(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'handleBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.aging_error_btn_retry, "method 'clickRetry'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRetry();
      }
    });
    view = Utils.findRequiredView(source, R.id.click_cover_source, "method 'handleClickCoverSource'");
    coverSourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClickCoverSource();
      }
    });
    view = Utils.findRequiredView(source, R.id.click_cover_60, "method 'handleClickCover60'");
    cover60View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClickCover60();
      }
    });
    view = Utils.findRequiredView(source, R.id.click_cover_80, "method 'handleClickCover80'");
    cover80View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClickCover80();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgingDisplayFragment target = this.target;
    // A second unbind throws instead of quietly succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgingImg = null;
    target.mTitleBar = null;
    target.mButtonGroup = null;
    target.mLoadingLayout = null;
    target.mLoadingAnim = null;
    target.mErrorLayout = null;
    target.mSeekBar = null;
    target.mErrorImage = null;
    target.mShareBtn = null;
    target.mSaveBtn = null;
    target.mBtnGetResult = null;
    target.mIvMask = null;

    // Each anonymous listener captures the fragment, so removing them stops the views from keeping
    // the fragment reachable after unbind.
    shareView.setOnClickListener(null);
    shareView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    ageSourceView.setOnClickListener(null);
    ageSourceView = null;
    backView.setOnClickListener(null);
    backView = null;
    retryView.setOnClickListener(null);
    retryView = null;
    coverSourceView.setOnClickListener(null);
    coverSourceView = null;
    cover60View.setOnClickListener(null);
    cover60View = null;
    cover80View.setOnClickListener(null);
    cover80View = null;
  }
}
