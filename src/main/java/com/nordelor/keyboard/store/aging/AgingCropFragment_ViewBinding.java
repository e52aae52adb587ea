/*
 * Binds each view field of AgingCropFragment by resource id and routes clicks on the crop button
 * to clickCrop through a debouncing listener. The constructor is annotated to run on the UI thread
 * and fills every field from the given root view. unbind clears the same fields and detaches the
 * click listener. unbind works once: a second call throws IllegalStateException because the target
 * has already been cleared.
 */
package com.nordelor.keyboard.store.aging;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.nordelor.keyboard.store.aging.widget.FocusPicView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.github.chrisbanes.photoview.PhotoView;
import com.lezhuan.luckykeyboard.R;

public class AgingCropFragment_ViewBinding implements Unbinder {
	private AgingCropFragment target;
	private View cropButton;

	@UiThread
	public AgingCropFragment_ViewBinding(AgingCropFragment target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type. The
		// quoted description appears in that error message.
		target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.aging_crop_img, "field 'mPhotoView'", PhotoView.class);
		target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mTitleBar'", PluginTitleBar.class);
		target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
		target.mAnim = Utils.findRequiredViewAsType(source, R.id.camera_loading_anim, "field 'mAnim'", LottieAnimationView.class);
		// The button is kept in cropButton as well as in the target field so that unbind can still
		// remove its listener after the target's fields are nulled.
		View cropBtn = Utils.findRequiredView(source, R.id.btn_aging_crop, "field 'mBtnCrop' and method 'clickCrop'");
		target.mBtnCrop = cropBtn;
		cropButton = cropBtn;
		// ButterKnife's DebouncingOnClickListener ignores a click that arrives while another click
		// is still being dispatched, so a fast double tap calls clickCrop only once.
		cropBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.clickCrop();
			}
		});
		target.mMaskView = Utils.findRequiredView(source, R.id.aging_loading_mask, "field 'mMaskView'");
		target.mFocusPicView = Utils.findRequiredViewAsType(source, R.id.focus_mask, "field 'mFocusPicView'", FocusPicView.class);
		// The container id is taken from the play-services R class, not the app's R class used for
		// the other views.
		target.mBannerAdContainer = Utils.findRequiredViewAsType(source, com.google.android.gms.R.id.ad_container,
			"field 'mBannerAdContainer'", FrameLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		AgingCropFragment fragment = target;
		if (fragment == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// The target is cleared before the fields so that any repeated unbind fails at the check
		// above.
		target = null;

		fragment.mPhotoView = null;
		fragment.mTitleBar = null;
		fragment.mTvTips = null;
		fragment.mAnim = null;
		fragment.mBtnCrop = null;
		fragment.mMaskView = null;
		fragment.mFocusPicView = null;
		fragment.mBannerAdContainer = null;

		// Removing the listener releases the anonymous class that holds the target.
		cropButton.setOnClickListener(null);
		cropButton = null;
	}
}
