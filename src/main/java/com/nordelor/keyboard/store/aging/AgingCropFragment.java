/*
 * Shows a source photo in a zoomable PhotoView and lets the user start face detection on it,
 * switching the screen between an idle state and a busy state while a banner ad runs. initData
 * creates the banner manager, starts loading an ad, and then passes the fragment arguments (the
 * source path and optional output path built by createArguments) to the presenter. The crop button
 * hands the PhotoView to the presenter. The detection callbacks onDetectStart, onDetectEnd and
 * onDetectError drive the tip text, the animation, the mask, the focus view and the ad container.
 * The banner manager is shared by these callbacks and released in onDestroy.
 */
package com.nordelor.keyboard.store.aging;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.nordelor.keyboard.ad.aging_banner_video.AgingBannerManager;
import com.nordelor.keyboard.store.aging.capture.AgeDetectPresenter;
import com.nordelor.keyboard.store.aging.dialog.ErrorDialog;
import com.nordelor.keyboard.store.aging.view.AgeDetectView;
import com.nordelor.keyboard.store.aging.widget.FocusPicView;
import com.nordelor.keyboard.store.faceapi.except.NoNetworkException;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.DensityUtils;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.github.chrisbanes.photoview.PhotoView;
import com.lezhuan.luckykeyboard.R;

import java.io.File;

public class AgingCropFragment extends AgingActionBase implements AgeDetectView {
	@BindView(R.id.aging_crop_img) PhotoView mPhotoView;
	@BindView(R.id.tool_bar) PluginTitleBar mTitleBar;
	@BindView(R.id.tv_tips) TextView mTvTips;
	@BindView(R.id.camera_loading_anim) LottieAnimationView mAnim;
	@BindView(R.id.btn_aging_crop) View mBtnCrop;
	@BindView(R.id.aging_loading_mask) View mMaskView;
	@BindView(R.id.focus_mask) FocusPicView mFocusPicView;
	@BindView(R.id.ad_container) FrameLayout mBannerAdContainer;
	private AgingBannerManager bannerAd;

	public AgingCropFragment() {
		// The no-argument constructor passes type 2 to AgingActionBase, which later reaches the
		// presenter as actionType.
		this(2);
	}

	/**
	 * Android recreates fragments through the no-argument constructor, so an instance restored by
	 * the system gets type 2 no matter what was passed here.
	 */
	@SuppressLint("ValidFragment")
	public AgingCropFragment(int type) {
		super(type);
	}

	/**
	 * The output path may be null. The keys must match whatever the presenter reads from the
	 * bundle that initData hands to startDetection.
	 */
	public static Bundle createArguments(@NonNull String path, @Nullable String output) {
		Bundle bundle = new Bundle();
		bundle.putString("SRC_IMG_PATH", path);
		bundle.putString("OUTPUT_PATH", output);
		return bundle;
	}

	@Override
	protected BasePresenter onCreatePresenter() {
		return createPresenter();
	}

	/**
	 * onCreatePresenter delegates here so that the rest of the fragment can rely on the presenter
	 * being an AgeDetectPresenter, which the casts in initData and clickCrop require.
	 */
	protected AgeDetectPresenter createPresenter() {
		return new AgeDetectPresenter(this, getBaseActivity(), actionType);
	}

	@Override
	protected void fitStatusBar() {
		int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity());
		// This cast assumes the title bar's parent supplies margin layout params; any other params
		// type would throw ClassCastException.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
		params.setMargins(0, statusBarHeight, 0, 0);
		mTitleBar.setLayoutParams(params);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aging_crop_fragment;
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		// The ad is requested before detection starts, so bannerAd is already set when
		// onDetectStart tries to show it.
		bannerAd = new AgingBannerManager(getActivity());
		bannerAd.init();
		bannerAd.loadAd(getActivity());
		((AgeDetectPresenter) presenter).startDetection(getArguments());
	}

	@Override
	public void showSourceImage(String src) {
		// src must be a file-system path, because it is wrapped in a file Uri and is not parsed as
		// a Uri string.
		Glide.with(mPhotoView).load(Uri.fromFile(new File(src))).into(mPhotoView);
	}

	@OnClick(R.id.btn_aging_crop)
	public void clickCrop() {
		((AgeDetectPresenter) presenter).captureAndDetect(mPhotoView);
	}

	@Override
	public void onDetectStart(String src, String output) {
		// Busy state: detecting tips, playing animation, hidden crop button, visible mask and a
		// running, clickable focus view. onDetectEnd undoes each of these.
		mTvTips.setText(R.string.aging_detecting_tips);
		mAnim.setVisibility(View.VISIBLE);
		mAnim.playAnimation();
		mBtnCrop.setVisibility(View.INVISIBLE);
		mMaskView.setVisibility(View.VISIBLE);
		mFocusPicView.start();
		mFocusPicView.setClickable(true);

		// 启动运行
		if (bannerAd != null) {
			bannerAd.showAd(mBannerAdContainer);
		}
	}

	@Override
	public void onDetectEnd(boolean keepPlayingBanner) {
		mTvTips.setText(R.string.aging_crop_tips);
		mAnim.setVisibility(View.GONE);
		mAnim.cancelAnimation();
		mBtnCrop.setVisibility(View.VISIBLE);
		mMaskView.setVisibility(View.GONE);
		mFocusPicView.stop();
		mFocusPicView.setClickable(false);

		resetAdBanner(keepPlayingBanner);
	}

	/**
	 * The container is always emptied. A new ad is loaded only when the banner is not kept. For
	 * example, onDetectEnd(false) clears the container and calls loadAd so that the next
	 * onDetectStart has an ad to show, while onDetectEnd(true) only clears it.
	 */
	private void resetAdBanner(boolean keepPlayingBanner) {
		mBannerAdContainer.removeAllViews();
		if (!keepPlayingBanner && bannerAd != null) {
			bannerAd.loadAd(getActivity());
		}
	}

	@Override
	public void onDetectError(Throwable throwable, String output) {
		// A missing network gets a dialog with the no-network icon and text. Every other error
		// gets an ErrorDialog with default content. In both cases confirming only dismisses the
		// dialog.
		if (throwable instanceof NoNetworkException) {
			ErrorDialog dialog = new ErrorDialog(getHostActivity());
			dialog.setImage(R.drawable.error_dialog_icon_no_net);
			dialog.setContent("无网络");
			dialog.setConfirmListener(AgingCropFragment::dismissNoNetDialog);
			dialog.show();
		} else {
			ErrorDialog dialog = new ErrorDialog(getHostActivity());
			dialog.setConfirmListener(AgingCropFragment::dismissDialog);
			dialog.show();
		}
	}

	/**
	 * These methods are used as confirm listeners by method reference; each receives the dialog
	 * and dismisses it.
	 */
	private static void dismissNoNetDialog(ErrorDialog dialog) {
		dialog.dismiss();
	}

	private static void dismissDialog(ErrorDialog dialog) {
		dialog.dismiss();
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed and the field cleared before super.onDestroy, so later callbacks
		// see null and skip ad calls.
		if (bannerAd != null) {
			bannerAd.destroy();
			bannerAd = null;
		}
		super.onDestroy();
	}
}
