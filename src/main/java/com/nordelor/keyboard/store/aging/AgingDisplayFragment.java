/*
 * Shows aging results for three stops (the source photo, age 60 and age 80), selected with a
 * RadioGroup that stays in step with a SeekBar snapped to 0, 50 or 100. initData reads an
 * OldReportData and an image type from the arguments, binds them to the presenter, shows the
 * source image and checks the 60 button. Choosing a stop asks the presenter for that age, and
 * images are displayed through showProgress, which loads them with Glide. The image view's tag
 * holds the age of the latest request so that a late failure from an earlier request is ignored. A
 * blurred mask with a get-result button covers the result; refreshState, run on each resume, hides
 * or restores it based on the presenter's ad unlock flags. Share and save download the selected
 * image on an io thread and post UI work back to the main thread.
 */
package com.nordelor.keyboard.store.aging;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.store.util.StoreInitializer;
import com.nordelor.keyboard.store.aging.stats.AgingStats;
import com.nordelor.keyboard.store.aging.view.AgingView;
import com.nordelor.keyboard.store.aging.capture.AgingResultPresenter;
import com.nordelor.keyboard.store.aging.model.OldReportData;
import com.nordelor.keyboard.store.aging.widget.LoadingView;
import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.image.transform.BlurTransformation;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.sylario.coolkeyboard.base.utils.DensityUtils;
import com.sylario.coolkeyboard.base.utils.ToastUtil;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

public class AgingDisplayFragment extends BaseFragment implements AgingView {
	@BindView(R.id.rl_titleBar) RelativeLayout mTitleBar;
	@BindView(R.id.error_image) ImageView mErrorImage;
	@BindView(R.id.aging_btn_share) View mShareBtn;
	@BindView(R.id.aging_btn_save) View mSaveBtn;
	@BindView(R.id.aging_img) ImageView mAgingImg;
	@BindView(R.id.aging_error_layout) View mErrorLayout;
	@BindView(R.id.aging_loading_layout) View mLoadingLayout;
	@BindView(R.id.aging_loading_anim) LoadingView mLoadingAnim;
	@BindView(R.id.aging_age_bar) SeekBar mSeekBar;
	@BindView(R.id.aging_btn_group_age) RadioGroup mButtonGroup;
	/**
	 * The visibility of this mask doubles as the flag read by isFaceDetected.
	 */
	@BindView(R.id.aging_iv_blur_mask) ImageView mIvMask;
	@BindView(R.id.aging_btn_get_result) Button mBtnGetResult;
	/**
	 * Read from the arguments in initData and used for the source path in dismissLoadingDialog. It
	 * is null after onDestroy.
	 */
	private OldReportData reportData;
	/**
	 * Holds at most one seek bar animation; animateProgressTo cancels a running one before
	 * starting the next.
	 */
	private Animator progressAnimator;

	@Override
	protected BasePresenter onCreatePresenter() {
		return createPresenter();
	}

	protected AgingResultPresenter createPresenter() {
		return new AgingResultPresenter();
	}

	@Override
	protected void fitStatusBar() {
		int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity());
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
		params.setMargins(0, statusBarHeight, 0, 0);
		mTitleBar.setLayoutParams(params);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.aging_display_fragment;
	}

	@Override
	protected void initListeners() {
		// Only the release of the thumb matters here: the progress is then snapped to the nearest
		// stop.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mSeekBar != null) {
					// The snap is posted through the bar's handler with a 10 ms delay instead of
					// running inside the callback. The null check covers a bar that has already
					// been unbound.
					mSeekBar.postDelayed(this::applyProgressAge, 10);
				}
			}

			private void applyProgressAge() {
				updateAgeFromProgress();
			}
		});
		mButtonGroup.setOnCheckedChangeListener(this::onAgeChecked);
		mBtnGetResult.setOnClickListener(this::startGetResult);
	}

	/**
	 * This only asks the presenter to load a rewarded ad. The presenter's unlock flags are read
	 * back in refreshState on every onResume.
	 */
	private void startGetResult(View it) {
		((AgingResultPresenter) presenter).loadRewardAd(getActivity());
	}


	@Override
	protected void initData() {
		// The arguments must contain AGING_REPORT; without it reportData is null and the call to
		// getSourcePath below throws.
		Bundle arguments = getArguments();
		reportData = arguments.getParcelable("AGING_REPORT");
		int type = arguments.getInt("IMAGE_TYPE");

		((AgingResultPresenter) presenter).bindReportData(reportData, type);

		// The source image is shown first with age 0. Checking the 60 button then fires the
		// group's change listener, which animates to 50 and requests age 60.
		showProgress(reportData.getSourcePath(), 0);
		mButtonGroup.check(R.id.aging_btn_age_60);
	}

	// 根据当前的进度计算出当前所处的年龄阶段
	private void updateAgeFromProgress() {
		int progress = mSeekBar.getProgress();
		if (progress <= 25) {
			animateProgressTo(0);
			mButtonGroup.check(R.id.aging_btn_age_source);
		} else if (progress >= 75) {
			animateProgressTo(100);
			mButtonGroup.check(R.id.aging_btn_age_80);
		} else {
			animateProgressTo(50);
			mButtonGroup.check(R.id.aging_btn_age_60);
		}
	}

	@Override
	public void showProgress(String path, int targetAge) {
		// A null or empty path is ignored, and the tag keeps its previous age.
		if (TextUtils.isEmpty(path)) {
			return;
		}

		if (targetAge == 0 && path.startsWith(File.separator)) {
			path = Uri.fromFile(new File(path)).toString();
		}

		// 绑定目标的年龄段，如果加载失败后，通过比较当前的年龄段，做相应的错误处理
		mAgingImg.setTag(targetAge);
		// 构造加载器服务于Glide
		CustomViewTarget head = new CustomViewTarget(mAgingImg) {
			@Override
			public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
				applyBitmap((Bitmap) resource, transition);
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				// The tag is read at callback time, so it holds the age of the most recent
				// showProgress call, not necessarily the age this load was started for.
				int age = (int) mAgingImg.getTag();
				// 忽略历史的结果，只显示当前一次的结果，排除其他干扰
				if (((AgingResultPresenter) presenter).getTargetAge() == age) {
					showError("fail");
				}
			}

			@Override
			protected void onResourceCleared(@Nullable Drawable placeholder) {

			}

			// The presenter is told which age is now shown before the loading layout is hidden and
			// the bitmap is set.
			public void applyBitmap(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
				int age = (int) mAgingImg.getTag();
				((AgingResultPresenter) presenter).onAgeShared(age);

				hideLoading();
				mAgingImg.setImageBitmap(bitmap);
			}
		};

		// For any age other than 0, 60 or 80 the tag is still updated, but no load is started.
		if (targetAge == 0 || targetAge == 60 || targetAge == 80) {
			// Center crop runs before the 5 dp rounded corners, so the corners are cut on the
			// final cropped shape.
			RoundedCorners corners = new RoundedCorners(DensityUtils.dp2px(CoolKeyboardApplication.getAppContext(), 5));
			GlideHelper
				.withFragment(this)
				.asBitmap()
				.load(path)
				.apply(new RequestOptions().transforms(new CenterCrop(), corners))
				.into(head);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, which includes the return from a rewarded ad screen.
		refreshState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		reportData = null;
		// The animator is cancelled so that it stops driving a seek bar whose fragment is gone.
		if (progressAnimator != null) {
			if (progressAnimator.isRunning()) {
				progressAnimator.cancel();
			}
			progressAnimator = null;
		}
	}

	@Override
	public boolean onBackPressed() {
		return ((AgingResultPresenter) presenter).showSavePicTip(getHostActivity());
	}

	/**
	 * If 60 is unlocked and the mask is up, age 60 is requested, either directly or by checking
	 * its button (which requests it through onAgeChecked), and then the mask is hidden. 80 is
	 * handled the same way. With neither unlocked, a hidden mask is restored unless the source
	 * stop is selected. For example: 60 unlocked, mask visible, 80 checked leads to check(60),
	 * then requestAge60, then showLoadingDialog.
	 */
	public void refreshState() {
		// The group is null before the views are bound, so nothing is done then.
		if (mButtonGroup == null) {
			return;
		}
		if (((AgingResultPresenter) presenter).isAdUnlocked60()) {
			if (isFaceDetected()) {
				if (mButtonGroup.getCheckedRadioButtonId() == R.id.aging_btn_age_60) {
					((AgingResultPresenter) presenter).requestReport(60);
				} else {
					mButtonGroup.check(R.id.aging_btn_age_60);
				}
				showLoadingDialog();
			}
		} else if (((AgingResultPresenter) presenter).isAdUnlocked80()) {
			if (isFaceDetected()) {
				if (mButtonGroup.getCheckedRadioButtonId() == R.id.aging_btn_age_80) {
					((AgingResultPresenter) presenter).requestReport(80);
				} else {
					mButtonGroup.check(R.id.aging_btn_age_80);
				}
				showLoadingDialog();
			}
		} else {
			if (!isFaceDetected()) {
				if (mButtonGroup.getCheckedRadioButtonId() == R.id.aging_btn_age_source) {
					// do nothing...
				} else {
					dismissLoadingDialog();
				}
			}
		}
	}

	/**
	 * Hides the get-result button and blur mask, which makes the result visible and makes
	 * isFaceDetected return false.
	 */
	@Override
	public void showLoadingDialog() {
		mBtnGetResult.setVisibility(View.GONE);
		mIvMask.setVisibility(View.GONE);
	}

	@Override
	public void dismissLoadingDialog() {
		mBtnGetResult.setVisibility(View.VISIBLE);
		mIvMask.setVisibility(View.VISIBLE);
		RoundedCorners corners = new RoundedCorners(DensityUtils.dp2px(CoolKeyboardApplication.getAppContext(), 5));
		GlideHelper.withFragment(this).load(reportData.getSourcePath()).apply(new RequestOptions().transforms(
			new CenterCrop(), corners, new BlurTransformation(50))).into(mIvMask);
	}

	/**
	 * Returns the id of the checked radio button, not a gender value.
	 */
	@Override
	public int getGender() {
		return mButtonGroup.getCheckedRadioButtonId();
	}

	@Override
	public void setLoading(boolean isLoading) {
		mShareBtn.setEnabled(isLoading);
		mSaveBtn.setEnabled(isLoading);
	}

	@Override
	public boolean isFaceDetected() {
		// Returns false before the views are bound or after they are cleared.
		if (mIvMask == null) {
			return false;
		}
		return mIvMask.getVisibility() == View.VISIBLE;
	}

	// 点击返回原图
	@OnClick(R.id.aging_btn_age_source)
	public void clickAgeSource(View view) {
		((AgingResultPresenter) presenter).shareResult();
	}


	// 选择一个年龄段
	public void onAgeChecked(RadioGroup radioGroup, int id) {
		// Each stop moves the bar to its position and then acts: 60 and 80 request their result,
		// and the source stop goes through clickAgeSource. The share state is refreshed after any
		// change, including an unknown id.
		if (id == R.id.aging_btn_age_60) {
			animateProgressTo(50);
			((AgingResultPresenter) presenter).requestAge60();
		} else if (id == R.id.aging_btn_age_80) {
			animateProgressTo(100);
			((AgingResultPresenter) presenter).requestAge80();
		} else if (id == R.id.aging_btn_age_source) {
			animateProgressTo(0);
			clickAgeSource(null);
		}
		// 刷新界面状态
		((AgingResultPresenter) presenter).refreshShareState();
	}

	/**
	 * The duration is 5 ms per progress step: 0 to 100 takes 500 ms and 50 to 100 takes 250 ms. If
	 * the bar is already at the target, it returns without cancelling a running animation.
	 */
	private void animateProgressTo(int progressTo) {
		int progress = mSeekBar.getProgress();
		if (progress == progressTo) {
			return;
		}
		if (progressAnimator != null && progressAnimator.isRunning()) {
			progressAnimator.cancel();
		}
		progressAnimator = ObjectAnimator.ofInt(mSeekBar, "progress", progress, progressTo);
		progressAnimator.setDuration((long) (5 * Math.abs(
			progressTo - progress)));
		progressAnimator.start();
	}

	@OnClick(R.id.btn_back)
	public void handleBack() {
		getHostActivity().onBackPressed();
	}

	@Override
	public void hideLoading() {
		mLoadingLayout.setVisibility(View.GONE);
		mLoadingAnim.stop();
		mErrorLayout.setVisibility(View.GONE);
	}

	@Override
	public void showLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingAnim.start();
		mErrorLayout.setVisibility(View.GONE);
	}

	@Override
	public void showError(String errorMsg) {
		mLoadingLayout.setVisibility(View.GONE);
		mLoadingAnim.stop();
		if ("nonet".equals(errorMsg)) {
			mErrorImage.setImageResource(R.drawable.error_dialog_icon_no_net);
		} else {
			mErrorImage.setImageResource(R.drawable.error_dialog_icon_load_fail);
		}
		mErrorLayout.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.aging_error_btn_retry)
	public void clickRetry() {
		// Retries the presenter's current target age. Any age other than 0, 60 or 80 does nothing.
		if (((AgingResultPresenter) presenter).getTargetAge() == 60) {
			((AgingResultPresenter) presenter).requestAge60();
		} else if (((AgingResultPresenter) presenter).getTargetAge() == 80) {
			((AgingResultPresenter) presenter).requestAge80();
		} else if (((AgingResultPresenter) presenter).getTargetAge() == 0) {
			clickAgeSource(null);
		}
	}

	/**
	 * Each cover only checks its radio button; onAgeChecked does the work.
	 */
	@OnClick(R.id.click_cover_source)
	public void handleClickCoverSource() {
		mButtonGroup.check(R.id.aging_btn_age_source);
	}

	@OnClick(R.id.click_cover_60)
	public void handleClickCover60() {
		mButtonGroup.check(R.id.aging_btn_age_60);
	}

	@OnClick(R.id.click_cover_80)
	public void handleClickCover80() {
		mButtonGroup.check(R.id.aging_btn_age_80);
	}

	// 分享事件
	@OnClick(R.id.aging_btn_share)
	public void clickShare(View view) {
		// Stats codes: "2" for age 60, "3" for age 80 and "1" for anything else, including the
		// source.
		final String type;
		if (mButtonGroup.getCheckedRadioButtonId() == R.id.aging_btn_age_60) {
			type = "2";
		} else if (mButtonGroup.getCheckedRadioButtonId() == R.id.aging_btn_age_80) {
			type = "3";
		} else {
			type = "1";
		}
		AgingStats.statShare(type);
		// The path is read on the main thread before work moves to the io scheduler.
		String path = ((AgingResultPresenter) presenter).getSelectedImageUri();
		// fetchAndShare blocks on a Glide future, so it runs on an io thread.
		io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> fetchAndShare(path));
	}

	private void fetchAndShare(String path) {
		// downloadOnly resolves the path to a cached file, and get blocks until it is ready. If it
		// is interrupted or fails, the stack trace is printed and nothing is shared.
		FutureTarget<File> future = GlideHelper.withContext(CoolKeyboardApplication.getAppContext()).downloadOnly().load(path).submit();
		try {
			File file = future.get();
			// Sharing is posted back to the main thread.
			io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> shareImage(file));
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	private void shareImage(File file) {
		if (file != null) {
			StoreInitializer.shareWithChooser(CoolKeyboardApplication.getAppContext(),
				getResources().getString(R.string.aging_share_title), file.getPath());
		}
	}


	@OnClick(R.id.aging_btn_save)
	public void clickSave(View view) {
		String uri = ((AgingResultPresenter) presenter).getSelectedImageUri();
		final String type;
		if (mButtonGroup.getCheckedRadioButtonId() == R.id.aging_btn_age_60) {
			type = "2";
			((AgingResultPresenter) presenter).setAge80Saved(true);
		} else if (mButtonGroup.getCheckedRadioButtonId() == R.id.aging_btn_age_80) {
			type = "3";
			((AgingResultPresenter) presenter).setAge60Saved(true);
		} else {
			type = "1";
		}
		AgingStats.statSave(type);

		io.reactivex.schedulers.Schedulers.io().scheduleDirect(() -> saveImageToGallery(uri));
	}

	/**
	 * Static and using only the application context, so the background task keeps no reference to
	 * the fragment.
	 */
	private static void saveImageToGallery(String path) {
		FutureTarget<File> future = GlideHelper.withContext(CoolKeyboardApplication.getAppContext()).downloadOnly().load(path).submit();
		try {
			File file = future.get();
			if (file == null) {
				return;
			}
			// Nothing is saved unless external storage is emulated. It also returns silently if
			// the Pictures directory is missing and cannot be created. No toast is shown in either
			// case.
			if (Environment.isExternalStorageEmulated()) {
				File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (!pictures.exists() && !pictures.mkdirs()) {
					return;
				}
				try {
					// Adds the downloaded file to MediaStore with an empty title and description.
					MediaStore.Images.Media.insertImage(CoolKeyboardApplication.getAppContext().getContentResolver(),
						file.getPath(), "", "");
					// The toast is posted to the main thread only after the insert returned
					// without an exception.
					io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(AgingDisplayFragment::showSavedToast);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	private static void showSavedToast() {
		ToastUtil.show(CoolKeyboardApplication.getAppContext().getString(R.string.aging_save_pic));
	}
}
