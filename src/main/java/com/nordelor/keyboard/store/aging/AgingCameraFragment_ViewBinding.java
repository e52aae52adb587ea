/*
 * Binds AgingCameraFragment's view fields from the inflated layout. Clicks on the gallery,
 * take-photo and toggle-camera views are routed to the matching handle methods through
 * DebouncingOnClickListener. Each required lookup fails if its id is missing or the view has the
 * wrong type. unbind nulls every bound field and detaches the three click listeners; a second call
 * throws IllegalStateException.
 */
package com.nordelor.keyboard.store.aging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.nordelor.keyboard.store.aging.widget.FocusPicView;
import com.sylario.coolkeyboard.base.camera.CameraView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.lezhuan.luckykeyboard.R;

public class AgingCameraFragment_ViewBinding implements Unbinder {

  private AgingCameraFragment target;
  /**
   * The three clickable views are kept here so unbind can still detach their listeners after the
   * fragment's fields are nulled.
   */
  private View galleryView;
  private View takePhotoView;
  private View toggleCameraView;

  @UiThread
  public AgingCameraFragment_ViewBinding(AgingCameraFragment target, View source) {
    this.target = target;
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", CameraView.class);
    target.mPreviewImg = Utils.findRequiredViewAsType(source, R.id.camera_img_preview, "field 'mPreviewImg'", ImageView.class);
    View galleryView = Utils.findRequiredView(source, R.id.aging_gallery, "field 'mBtnGallery' and method 'handleClickGallery'");
    target.mBtnGallery = galleryView;
    this.galleryView = galleryView;
    // DebouncingOnClickListener delivers a quick double tap as one click, so the handler runs
    // once.
    galleryView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // target is the constructor parameter, so this listener keeps calling the fragment until
        // unbind removes it.
        target.handleClickGallery(source);
      }
    });
    View takePhotoView = Utils.findRequiredView(source, R.id.aging_take_photo, "field 'mBtnTakePhoto' and method 'handleClickTakePhoto'");
    target.mBtnTakePhoto = takePhotoView;
    this.takePhotoView = takePhotoView;
    takePhotoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.handleClickTakePhoto(source);
      }
    });
    View toggleCameraView = Utils.findRequiredView(source, R.id.aging_toggle_camera, "field 'mBtnToggleCamera' and method 'handleClickToggleCamera'");
    target.mBtnToggleCamera = toggleCameraView;
    this.toggleCameraView = toggleCameraView;
    toggleCameraView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.handleClickToggleCamera(source);
      }
    });
    target.mAnim = Utils.findRequiredViewAsType(source, R.id.camera_loading_anim, "field 'mAnim'", LottieAnimationView.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.text_tips, "field 'mTvTips'", TextView.class);
    target.mMaskView = Utils.findRequiredViewAsType(source, R.id.camera_mask_view, "field 'mMaskView'", FocusPicView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mTitleBar'", PluginTitleBar.class);
    target.mLightTipsLayout = Utils.findRequiredView(source, R.id.light_tip_layout, "field 'mLightTipsLayout'");
    target.mBannerAdContainer = Utils.findRequiredViewAsType(source, com.google.android.gms.R.id.ad_container, "field 'mBannerAdContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgingCameraFragment target = this.target;
    // The check makes unbind work only once; clearing target first turns any later call into the
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mPreviewImg = null;
    target.mBtnGallery = null;
    target.mBtnTakePhoto = null;
    target.mBtnToggleCamera = null;
    target.mAnim = null;
    target.mTvTips = null;
    target.mMaskView = null;
    target.mTitleBar = null;
    target.mLightTipsLayout = null;
    target.mBannerAdContainer = null;

    // The binder's own references are used here because the fragment's matching fields were
    // already nulled above.
    galleryView.setOnClickListener(null);
    galleryView = null;
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    toggleCameraView.setOnClickListener(null);
    toggleCameraView = null;
  }
}
