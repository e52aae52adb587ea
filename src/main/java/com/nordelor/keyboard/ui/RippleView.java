/*
 * Builds a centered burst: a circle view, three ring images and a rocket image are stacked in a
 * FrameLayout, each later child drawn above the earlier ones. Every size comes from the screen
 * height against a 1920-pixel reference, so the burst keeps its share of the screen on any device.
 * init sizes and adds the children first and only then calls createAnimations, which needs those
 * child fields to attach a scale animation to each one. onMeasure then reports a fixed square size
 * computed at the end of init.
 */
package com.nordelor.keyboard.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lezhuan.luckykeyboard.R;

/**
 *  火箭完成时的波纹扩散动画
 */
public class RippleView extends FrameLayout {

    private ImageView mRocketImage;
    private ImageView mCircle3Image;
    private ImageView mCircle2Image;
    private ImageView mCircle1Image;
    private AlphaCircleView mAlphaCircleView;

    private ScaleAnimation mRocketScaleAnimation;
    private ScaleAnimation mCircle1ScaleAnimation;
    private ScaleAnimation mCircle2ScaleAnimation;
    private ScaleAnimation mCircle3ScaleAnimation;
    private AlphaAnimation mOuterAlphaAnimation;
    private ScaleAnimation mOuterScaleAnimation;
    private AnimationSet mRippleAnimationSet;
    private AnimationSet mOuterAnimationSet;

    /**
     * Sizes in pixels at a 1920-pixel screen height. init rescales each pair in place, height
     * first and then width from that height, so the reference aspect ratio is kept.
     */
    private float mOuterWidth = 452;
    private float mOuterHeight = 452;
    private float mInnerWidth = 76;
    private float mInnerHeight = 54;
    private float mMeasuredWidth = 700;
    private float mMeasuredHeight = 700;
    private DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // On a 1080-pixel-high screen this gives 452 / 1920 × 1080 = 254.25. The width line yields
        // the same value, so the four outer children get a 254 × 254 box after the int casts.
        mOuterHeight = mOuterHeight / 1920 * mDisplayMetrics.heightPixels;
        mOuterWidth = mOuterWidth / 452 * mOuterHeight;
        LayoutParams layoutParams = new LayoutParams((int) mOuterWidth, (int) mOuterHeight);
        layoutParams.gravity = Gravity.CENTER;

        // Same scaling for the rocket: 54 / 1920 × 1080 = 30.375 high and 76 / 54 × 30.375 = 42.75
        // wide, truncated to 42 × 30 on that screen.
        mInnerHeight = mInnerHeight / 1920 * mDisplayMetrics.heightPixels;
        mInnerWidth = mInnerWidth / 54 * mInnerHeight;
        LayoutParams imageParam = new LayoutParams((int) mInnerWidth, (int) mInnerHeight);
        imageParam.gravity = Gravity.CENTER;

        mAlphaCircleView = new AlphaCircleView(getContext());
        mCircle3Image = new ImageView(getContext());
        mCircle3Image.setImageResource(R.drawable.rocket_complete_circle3);
        mCircle2Image = new ImageView(getContext());
        mCircle2Image.setImageResource(R.drawable.rocket_complete_circle2);
        mCircle1Image = new ImageView(getContext());
        mCircle1Image.setImageResource(R.drawable.rocket_complete_circle1);
        mRocketImage = new ImageView(getContext());
        mRocketImage.setImageResource(R.drawable.rocket_complete);
        // The four outer children share one LayoutParams instance, so they all fill the same
        // centered square; the rocket, added last, is drawn on top.
        addView(mAlphaCircleView, layoutParams);
        addView(mCircle3Image, layoutParams);
        addView(mCircle2Image, layoutParams);
        addView(mCircle1Image, layoutParams);
        addView(mRocketImage, imageParam);
        // Must run after the addView calls above, because createAnimations dereferences each child
        // field.
        createAnimations();
        // The view's own reported size is 700 / 1920 × 1080 = 393.75, so 393 × 393 on a
        // 1080-pixel-high screen, larger than the 254-pixel outer square.
        mMeasuredHeight = mMeasuredHeight / 1920 * mDisplayMetrics.heightPixels;
        mMeasuredWidth = mMeasuredWidth / 700 * mMeasuredHeight;
    }

    @TargetApi(19)
    public void createAnimations() {
        // shareInterpolator is false, so every animation added here keeps its own interpolator.
        mRippleAnimationSet = new AnimationSet(false);
        // 外围圈粒子扩散的动画
        mOuterScaleAnimation = new ScaleAnimation(0.30f, 1f, 0.30f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mOuterScaleAnimation.setDuration(600);// 粒子扩散
        mOuterScaleAnimation.setInterpolator(new LinearInterpolator());

        mOuterAlphaAnimation = new AlphaAnimation(1, 0);
        mOuterAlphaAnimation.setDuration(600);
        mOuterAlphaAnimation.setInterpolator(new LinearInterpolator());

        mOuterAnimationSet = new AnimationSet(false);
        mOuterAnimationSet.addAnimation(mOuterScaleAnimation);
        mOuterAnimationSet.addAnimation(mOuterAlphaAnimation);

        // setAnimation binds the set to the circle view. Over 600 ms the circle grows linearly
        // from 30% to full size while fading from opaque to transparent.
        mAlphaCircleView.setAnimation(mOuterAnimationSet);
        mRippleAnimationSet.addAnimation(mOuterAnimationSet);

        // 第三圈波纹的动画
        mCircle3ScaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mCircle3ScaleAnimation.setDuration(600);// 粒子扩散
        mCircle3ScaleAnimation.setStartOffset(100);
        // Tension 5 makes the ring overshoot past full size and settle back, a stronger bounce
        // than the rocket's default interpolator. The start offsets of 100, 150 and 250 ms stagger
        // the three rings.
        mCircle3ScaleAnimation.setInterpolator(new OvershootInterpolator(5f));
        mCircle3Image.setAnimation(mCircle3ScaleAnimation);
        mRippleAnimationSet.addAnimation(mCircle3ScaleAnimation);

        // 第2圈波纹的动画
        mCircle2ScaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mCircle2ScaleAnimation.setDuration(600);// 粒子扩散
        mCircle2ScaleAnimation.setStartOffset(150);
        mCircle2ScaleAnimation.setInterpolator(new OvershootInterpolator(5f));
        mCircle2Image.setAnimation(mCircle2ScaleAnimation);
        mRippleAnimationSet.addAnimation(mCircle2ScaleAnimation);

        // 第1圈波纹的动画
        mCircle1ScaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mCircle1ScaleAnimation.setDuration(600);// 粒子扩散
        mCircle1ScaleAnimation.setStartOffset(250);
        mCircle1ScaleAnimation.setInterpolator(new OvershootInterpolator(5f));
        mCircle1Image.setAnimation(mCircle1ScaleAnimation);
        mRippleAnimationSet.addAnimation(mCircle1ScaleAnimation);

        // 火箭的动画
        mRocketScaleAnimation = new ScaleAnimation(0.30f, 1f, 0.30f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRocketScaleAnimation.setDuration(600);// 粒子扩散
        mRocketScaleAnimation.setInterpolator(new OvershootInterpolator());
        mRocketImage.setAnimation(mRocketScaleAnimation);
        // With an offset of 300 ms the rocket starts last and finishes at 300 + 600 = 900 ms.
        mRocketScaleAnimation.setStartOffset(300);
        mRippleAnimationSet.addAnimation(mRocketScaleAnimation);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The superclass measures the children first. The view then replaces its own size with the
        // precomputed square and ignores the parent's measure specs.
        setMeasuredDimension((int) mMeasuredWidth, (int) mMeasuredHeight);
    }
}
