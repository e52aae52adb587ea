/*
 * Shows a one-time swipe hint over the raffle screen. On creation, if preferences say the guide
 * has not been shown, it inflates the guide stub, marks the guide as shown, and moves a hand along
 * a curve while a line traces behind it. A touch on the guide or a back press through canExit
 * hides it and ends the animation. onPause stops the animation, and onResume starts it again while
 * the guide is still visible.
 */
package com.cs.bd.luckydog.core.activity.raffle;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.helper.config.ConfigHelper;
import com.cs.bd.luckydog.core.widget.GuideLineView;

public class RaffleGuide extends RaffleActivity {

	private FrameLayout guideLayout;
	private ImageView guideHand;
	private GuideLineView guideLine;
	private ValueAnimator animator;

	@SuppressLint("ClickableViewAccessibility")
	@Override 
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// guideLayout stays null when the guide was shown before, and canExit and onResume check
		// for that case.
		if (!ConfigHelper.getInstance(getContext()).getPreferences().isGuideShown()) {
			// 展示手势
			ViewStub viewStub = (ViewStub) findViewById(R.id.raffle_guide_stub);
			viewStub.inflate();
			guideLayout = (FrameLayout) findViewById(R.id.raffle_guide_layout);
			guideHand = (ImageView) findViewById(R.id.raffle_guide_hand);
			guideLine = (GuideLineView) findViewById(R.id.raffle_guide_line);
			guideLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					hideGuide();
					// Returning true consumes every touch, so no touch passes to the views under
					// the guide while it is up.
					return true;
				}
			});
			showGuide();
		}
	}

	private void showGuide() {
		guideLayout.setVisibility(View.VISIBLE);
		startAnimation();
		// The guide is marked as shown as soon as it appears, so leaving the screen early still
		// keeps it from showing again.
		ConfigHelper.getInstance(getContext()).getPreferences().setGuideShown();
	}

	@Override
	protected boolean canExit() {
		// While the guide is visible, a back press only hides it and returns true, and the
		// parent's check is not consulted.
		if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
			hideGuide();
			return true;
		}
		return super.canExit();
	}

	private void startAnimation() {
		if (animator == null) {
			// 路径
			final Path path = new Path();
			// The path starts at the origin and curves to 200 dp by 200 dp. Its points are used as
			// translations, so they are offsets from where the hand is laid out.
			path.cubicTo(DrawUtils.dip2px(50), DrawUtils.dip2px(200), DrawUtils.dip2px(100), DrawUtils.dip2px(50), DrawUtils.dip2px(200), DrawUtils.dip2px(200));
			final float[] position = new float[2];

			// 动画
			final PathMeasure measure = new PathMeasure(path, false);
			// The animator runs over distance along the path, from 0 to its full length, and
			// getPosTan turns each distance into an x and y point once a second.
			animator = ValueAnimator.ofFloat(0, measure.getLength());
			animator.setDuration(1000);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(ValueAnimator.RESTART);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override 
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					measure.getPosTan(value, position, null);
					guideHand.setTranslationX(position[0]);
					guideHand.setTranslationY(position[1]);
					guideLine.lineTo(position[0], position[1]);
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The line is cleared at the start and on each repeat, so only the current
					// stroke is drawn.
					guideLine.reset();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					guideLine.reset();
				}
			});
		}

		// onCreate starts the animation through showGuide, and onResume then calls this again.
		// This check keeps that second call from restarting the animation.
		if (animator.isRunning()) {
			return;
		}
		animator.start();
	}

	private void stopAnimation() {
		if (animator != null && animator.isRunning()) {
			// end() jumps the animator to its final value. Dropping the reference makes the next
			// start build a fresh animator.
			animator.end();
			animator = null;
		}
	}

	private void hideGuide() {
		stopAnimation();
		guideLayout.setVisibility(View.GONE);
	}

	@Override 
	public void onResume() {
		super.onResume();
		if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
			startAnimation();
		}
	}

	@Override 
	public void onPause() {
		super.onPause();
		stopAnimation();
	}
}
