/*
 * Runs the camera step of the aging flow. It shows a live preview, takes a photo or picks one from
 * the gallery through ImageSourcePresenter, and switches camera facing. The UploadView callbacks
 * drive the screen: showImage enters detection mode, setProgressVisible leaves it,
 * showUploadResult opens AgingCropActivity, and showError shows a dialog. The flags paused and
 * detecting decide whether the camera may restart after onResume or after detection. Light checks
 * run through a main-looper Handler and the OrientationHelper callbacks, and fade a low-light hint
 * in or out. A banner ad is loaded on create, shown during detection and reloaded only after a
 * successful detection.
 */
package com.nordelor.keyboard.store.aging;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ad.aging_banner_video.AgingBannerManager;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.store.aging.capture.ImageSourcePresenter;
import com.nordelor.keyboard.store.aging.dialog.ErrorDialog;
import com.nordelor.keyboard.store.aging.stats.AgingStats;
import com.nordelor.keyboard.store.aging.view.UploadView;
import com.nordelor.keyboard.store.aging.widget.FocusPicView;
import com.nordelor.keyboard.store.faceapi.except.NoNetworkException;
import com.nordelor.permission.PermissionAction;
import com.nordelor.permission.PermissionDialogs;
import com.sylario.coolkeyboard.base.base.BaseActivity;
import com.sylario.coolkeyboard.base.camera.CameraView;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.DensityUtils;
import com.sylario.coolkeyboard.base.utils.OrientationHelper;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.lezhuan.luckykeyboard.R;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

public class AgingCameraFragment extends AgingActionBase
                                 implements UploadView, OrientationHelper.OrientationListener, PluginTitleBar.BackListener {

  /**
   * The message code for one light check. It is queued 1000 ms after the camera starts or resumes
   * and removed in showImage.
   */
  private static final int MSG_CHECK_LIGHT = 442;
  @BindView(R.id.camera_view)
  CameraView mCameraView;
  @BindView(R.id.camera_img_preview)
  ImageView mPreviewImg;
  @BindView(R.id.aging_gallery)
  View mBtnGallery;
  @BindView(R.id.aging_take_photo)
  View mBtnTakePhoto;
  @BindView(R.id.aging_toggle_camera)
  View mBtnToggleCamera;
  @BindView(R.id.camera_loading_anim)
  LottieAnimationView mAnim;
  @BindView(R.id.text_tips)
  TextView mTvTips;
  @BindView(R.id.camera_mask_view)
  FocusPicView mMaskView;
  @BindView(R.id.tool_bar)
  PluginTitleBar mTitleBar;
  @BindView(R.id.light_tip_layout)
  View mLightTipsLayout;
  @BindView(R.id.ad_container)
  FrameLayout mBannerAdContainer;

  /**
   * Both are built in initData. showLightTips and hideLightTips use them without a null check, so
   * initData must run before any light check.
   */
  Animator showLightAnimator;
  Animator hideLightAnimator;
  /**
   * Set to null in onDestroy, which is why updateLightTips checks for null before using it.
   */
  OrientationHelper orientationHelper = new OrientationHelper(CoolKeyboardApplication.getAppContext());
  /**
   * CameraHandlerCallback holds the fragment weakly, so a delayed MSG_CHECK_LIGHT waiting in the
   * queue does not keep the fragment reachable.
   */
  Handler handler = new Handler(Looper.getMainLooper(), new CameraHandlerCallback(this));
  private AgingBannerManager bannerAd;

  @Override
  protected BasePresenter createBasePresenter() {
    return createPresenter();
  }

  /**
   * Passes 2, the same value AgingActivity.launch uses.
   */
  public AgingCameraFragment() {
    this(2);
  }

  /**
   * The framework recreates fragments through the no-argument constructor, so a recreated instance
   * gets 2, not the value passed here.
   */
  @SuppressLint("ValidFragment")
  public AgingCameraFragment(int actionType) {
    super(actionType);
  }

  protected ImageSourcePresenter createPresenter() {
    return new ImageSourcePresenter(this, getBaseActivity());
  }

  @Override
  protected void initListeners() {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    orientationHelper.setListener(this);
    super.onCreate(savedInstanceState);
    // age_f000 is read from the host activity's intent, where AgingActivity.buildIntent stores it.
    AgingStats.statFace(getBaseActivity().getIntent().getStringExtra("age_f000"));
    // This banner manager is separate from AgingActivity's. It is loaded now, shown in showImage
    // and reloaded in updateBannerAd.
    bannerAd = new AgingBannerManager(getActivity());
    bannerAd.prepareModule();
    bannerAd.loadAd(getActivity());
  }

  @Override
  protected int getLayoutId() {
    return R.layout.aging_camera_fragment;
  }

  @Override
  protected void initViews() {
    //沉浸式标题适配
    int top = DensityUtils.getStatusBarHeight(getActivity());
    // Adds a top margin equal to the status bar height. The cast requires the title bar's parent
    // to supply MarginLayoutParams.
    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
    mlp.setMargins(0, top, 0, 0);
    mTitleBar.setLayoutParams(mlp);

    mTitleBar.setBackListener(this);
  }

  @Override
  protected void initData() {
    ((ImageSourcePresenter) presenter).requestCameraPermission();
    ((ImageSourcePresenter) presenter).prepareOutputDir(getArguments());
    // Built here, after the views are bound, because both animators target mLightTipsLayout.
    showLightAnimator = createShowAnimator();
    hideLightAnimator = createHideAnimator();
  }

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    // Posted to uiHandler, so the camera starts after onResume has returned.
    uiHandler.post(() -> {
      startCameraIfAllowed();
    });
  }

  /**
   * paused is true between onPause and onResume; setProgressVisible checks it so it never starts
   * the camera on a paused screen.
   */
  boolean paused = false;
  /**
   * detecting is true from showImage until setProgressVisible. While it is set, onResume does not
   * restart the camera over the preview image.
   */
  boolean detecting = false;

  private void startCameraIfAllowed() {
    // Without camera permission, nothing starts here. handleClickTakePhoto requests the
    // permission, and onPermissionGranted then starts only the camera.
    if (!detecting && AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
      startCamera();
      orientationHelper.start();
      handler.sendEmptyMessageDelayed(MSG_CHECK_LIGHT, 1000);
    }
  }

  @Override public void onPause() {
    paused = true;
    orientationHelper.stop();
    stopCameraIfOpen();
    super.onPause();
  }

  /**
   * Pending uiHandler tasks, such as the posted startCamera and hidePreview, are dropped before
   * the handler is nulled. The camera is stopped last.
   */
  @Override public void onDestroy() {
    if (bannerAd != null) {
      bannerAd.destroy();
      bannerAd = null;
    }
    orientationHelper.setListener(null);
    orientationHelper.stop();
    orientationHelper = null;
    if (uiHandler != null) {
      uiHandler.removeCallbacksAndMessages(null);
      uiHandler = null;
    }
    stopCameraIfOpen();
    super.onDestroy();
  }

  @Override public void onActivityResult(int requestCode, int resultCode,
      @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ((ImageSourcePresenter) presenter).onPickResult(requestCode, resultCode, data);
  }

  Handler uiHandler = new Handler(Looper.getMainLooper());

  @OnClick(R.id.aging_gallery) public void handleClickGallery(View view) {
    ((ImageSourcePresenter) presenter).pickImage();
  }

  @OnClick(R.id.aging_take_photo) public void handleClickTakePhoto(View view) {
    // The permission callbacks get only a WeakReference, so a fragment already collected is
    // ignored. A grant does not take the photo; the user has to tap again.
    if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
      ((ImageSourcePresenter) presenter).takePhoto(mCameraView);
    } else {
      final WeakReference<AgingCameraFragment> reference = new WeakReference<>(this);
      AndPermission.with(getBaseActivity()).runtime().permission(Manifest.permission.CAMERA).rationale(new PermissionAction()).onGranted(permissions -> {
        onPermissionGranted(reference, permissions);
      }).onDenied(permissions -> onPermissionDenied(reference, permissions)).start();
    }
  }

  private static void onPermissionGranted(WeakReference<AgingCameraFragment> reference, List<String> permissions) {
    AgingCameraFragment fragment = reference.get();
    // Starts the preview only; orientation tracking and light checks are not started here.
    if (fragment != null && !fragment.getBaseActivity().isFinishing()) {
      fragment.startCamera();
    }
  }

  private static void onPermissionDenied(WeakReference<AgingCameraFragment> reference, List<String> permissions) {
    // A settings dialog appears only when the denial is permanent and the camera permission is
    // still missing. Its click listener does nothing more, and any other denial ends silently.
    if (AndPermission.hasAlwaysDeniedPermission(CoolKeyboardApplication.getAppContext(), permissions)) {
      AgingCameraFragment fragment = reference.get();
      if (fragment != null) {
        BaseActivity activity = fragment.getBaseActivity();
        if (activity != null) {
          if (!AndPermission.hasPermissions(CoolKeyboardApplication.getAppContext(), Manifest.permission.CAMERA)) {
            PermissionDialogs.showSettingDialog(activity, permissions, (dialog, which) -> {
            });
          }
        }
      }
    }
  }

  @OnClick(R.id.aging_toggle_camera) public void handleClickToggleCamera(View view) {
    // Any facing value other than 0 switches to 0, so repeated taps alternate between 0 and 1.
    if (mCameraView.getFacing() == 0) {
      mCameraView.setFacing(1);
    } else {
      mCameraView.setFacing(0);
    }
  }

  public void startCamera() {
    try {
      // Any exception from start is caught, so callers continue whether or not the preview opened.
      mCameraView.start();
    } catch (Exception e) {
    }
  }

  /**
   * Called from onPause, onDestroy and showImage. stop runs only when the camera reports it is
   * open.
   */
  public void stopCameraIfOpen() {
    try {
      boolean opened = mCameraView.isCameraOpened();
      if (opened) {
        mCameraView.stop();
      }
    } catch (Exception e) {
    }
  }

  @Override public void showUploadResult(String url, String userPic) {
    // The uploaded url is passed as the crop screen's image path, with fromAge false.
    AgingCropActivity.start(getBaseActivity(), url, userPic, actionType, false);
  }

  @Override public void showImage(String path, String msg) {
    // Detection mode stops the preview, the orientation tracking and the light checks, shows the
    // chosen image with the loading animation, and disables all three buttons until
    // setProgressVisible.
    detecting = true;
    // These stops are tied to the permission because startCameraIfAllowed and onPermissionGranted
    // only start the camera after it is granted.
    if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
      stopCameraIfOpen();
      orientationHelper.stop();
      handler.removeMessages(MSG_CHECK_LIGHT);
      mLightTipsLayout.setVisibility(View.GONE);
    }
    // A null or empty path clears both the image and the background of the preview.
    if (!TextUtils.isEmpty(path)) {
      mPreviewImg.setBackgroundColor(Color.BLACK);
      mPreviewImg.setImageURI(Uri.fromFile(new File(path)));
    } else {
      mPreviewImg.setImageDrawable(null);
      mPreviewImg.setBackground(null);
    }
    mPreviewImg.setBackgroundColor(Color.TRANSPARENT);
    mPreviewImg.setVisibility(View.VISIBLE);
    mAnim.setVisibility(View.VISIBLE);
    mAnim.playAnimation();
    mMaskView.start();

    mBtnGallery.setClickable(false);
    mBtnTakePhoto.setClickable(false);
    mBtnToggleCamera.setClickable(false);

    mTvTips.setText(R.string.aging_detecting_tips);

    if (bannerAd != null) {
      // The banner shows in mBannerAdContainer while detection runs.
      bannerAd.showAd(mBannerAdContainer);
    }
  }

  /** The detection ended: still loading on to the report (true), or failed (false). */
  @Override public void setProgressVisible(boolean loading) {
    boolean hasError = !loading;
    detecting = false;
    if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
      FragmentActivity activity = getActivity();
      // If the screen is paused, the camera is not started here. detecting is now false, so
      // onResume starts it instead.
      if (activity != null && !activity.isFinishing() && !paused) {
        // prepare preview
        startCamera();
        orientationHelper.start();
        updateLightTips();
      }
    }
    // Hides the preview image 64 ms later on uiHandler. hidePreview checks mPreviewImg for null in
    // case the views have been unbound.
    uiHandler.postDelayed(this::hidePreview, 64);

    mBtnGallery.setClickable(true);
    mBtnTakePhoto.setClickable(true);
    mBtnToggleCamera.setClickable(true);
    mAnim.setVisibility(View.GONE);
    mAnim.cancelAnimation();
    mMaskView.stop();

    mTvTips.setText(R.string.aging_camera_tips);

    // Passes hasError, the inverse of loading, so a failed detection does not reload the banner.
    updateBannerAd(hasError);
  }

  private void hidePreview() {
    if (mPreviewImg != null) {
      GlideHelper.withFragment(this).clear(mPreviewImg);
      mPreviewImg.setVisibility(View.INVISIBLE);
    }
  }

  private void updateBannerAd(boolean hasError) {
    // The container is always emptied, which removes the banner shown during detection.
    mBannerAdContainer.removeAllViews();
    if (!hasError) { // 失败不走广告，也不刷新广告
      if (bannerAd != null) {
        bannerAd.loadAd(getActivity());
      }
    }
  }

  @Override public void showError(Throwable err, String msg) {
    // Only NoNetworkException gets the no-network icon and text; other errors use the dialog's
    // defaults. Either confirm button just dismisses the dialog.
    if (err instanceof NoNetworkException) {
      ErrorDialog dialog = new ErrorDialog(getBaseActivity());
      dialog.setImage(R.drawable.error_dialog_icon_no_net);
      dialog.setContentResId(R.string.aging_error_nonet);
      dialog.setConfirmListener(AgingCameraFragment::dismissNoNetworkDialog);
      dialog.show();
    } else {
      ErrorDialog dialog = new ErrorDialog(getBaseActivity());
      dialog.setConfirmListener(AgingCameraFragment::dismissErrorDialog);
      dialog.show();
    }
  }

  private static void dismissNoNetworkDialog(ErrorDialog dialog) {
    dialog.dismiss();
  }

  private static void dismissErrorDialog(ErrorDialog dialog) {
    dialog.dismiss();
  }

  @Override public void onBackClick() {
    // The title bar's back button goes through the activity's onBackPressed, the same path as the
    // system back key.
    getBaseActivity().onBackPressed();
  }

  /**
   * OrientationHelper calls this back. A check is queued only if none is pending, so repeated
   * resumes never stack up checks.
   */
  @Override public void onCameraResumed(boolean firstResume) {
    if (!handler.hasMessages(MSG_CHECK_LIGHT)) {
      handler.sendEmptyMessageDelayed(MSG_CHECK_LIGHT, 1000);
    }
  }

  /**
   * Static, so the Handler does not hold the fragment. Returning false for a collected fragment or
   * another message code leaves the message to the Handler's own handleMessage.
   */
  static class CameraHandlerCallback implements Handler.Callback {

    Reference<AgingCameraFragment> fragmentRef;

    public CameraHandlerCallback(AgingCameraFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override public boolean handleMessage(Message message) {
      AgingCameraFragment fragment = fragmentRef.get();
      if (fragment == null) return false;
      if (message.what == MSG_CHECK_LIGHT) {
        // Each message runs one check and does not queue another, so a check happens only after a
        // camera start or resume.
        fragment.updateLightTips();
        return true;
      }
      return false;
    }
  }

  private void updateLightTips() {
    if (orientationHelper == null) {
      return;
    }
    // When the light is neither enough nor too dark, the hint stays as it is.
    if (orientationHelper.isLightEnough()) {
      hideLightTips();
    } else if (orientationHelper.isTooDark()) {
      showLightTips();
    }
  }

  private Animator createShowAnimator() {
    // With a single value, ObjectAnimator animates from the current alpha to 1, so a fade-in that
    // was cut short resumes from where it stopped.
    ObjectAnimator animator = ObjectAnimator.ofFloat(mLightTipsLayout, "alpha", 1.0f);
    animator.setDuration(300);
    animator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {

      }

      @Override public void onAnimationEnd(Animator animator) {

      }

      @Override public void onAnimationCancel(Animator animator) {

      }

      @Override public void onAnimationRepeat(Animator animator) {

      }
    });
    return animator;
  }

  private Animator createHideAnimator() {
    ObjectAnimator animator = ObjectAnimator.ofFloat(mLightTipsLayout, "alpha", 0.0f);
    animator.setDuration(300);
    animator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {

      }

      // onAnimationEnd also runs when the animator is cancelled. So when showLightTips cancels a
      // fade-out, the layout first turns INVISIBLE and then restarts from alpha 0.
      @Override public void onAnimationEnd(Animator animator) {
        if (mLightTipsLayout != null) {
          mLightTipsLayout.setVisibility(View.INVISIBLE);
        }
      }

      @Override public void onAnimationCancel(Animator animator) {

      }

      @Override public void onAnimationRepeat(Animator animator) {

      }
    });
    return animator;
  }
  void showLightTips() {
    if (hideLightAnimator.isRunning()) {
      hideLightAnimator.cancel();
    }
    // A hidden layout restarts from alpha 0. A visible one fades from its current alpha.
    if (mLightTipsLayout.getVisibility() == View.GONE ||
        mLightTipsLayout.getVisibility() == View.INVISIBLE) {
      mLightTipsLayout.setAlpha(0.0f);
    }
    mLightTipsLayout.setVisibility(View.VISIBLE);
    showLightAnimator.start();
  }

  void hideLightTips() {
    if (showLightAnimator.isRunning()) {
      showLightAnimator.cancel();
    }
    // Returns when the hint is already hidden, so no fade-out runs. The INVISIBLE state comes from
    // the hide animator's end.
    if (mLightTipsLayout.getVisibility() == View.GONE ||
        mLightTipsLayout.getVisibility() == View.INVISIBLE) {
      return;
    }
    mLightTipsLayout.setVisibility(View.VISIBLE);
    hideLightAnimator.start();
  }

}
