/*
 * Stacks a CenterBackground under an 80 dp cloud view inflated from cloud_layout in a FrameLayout,
 * then moves the cloud downward while its alpha pulses. init builds the children and attaches one
 * AnimationSet to the cloud. start restarts that set and stop cancels it.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

/**
 * 带有云朵动画的背景
 */
public class SkyView extends FrameLayout {

    private CenterBackground centerBackground;
    private View cloudView;
    private TranslateAnimation moveAnimation;
    private AlphaAnimation fadeAnimation;
    private AnimationSet animationSet;

    public SkyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SkyView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast assumes the parent is a LinearLayout. With no params yet, nothing changes.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
        }
    }

    public void init() {
        centerBackground = new CenterBackground(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(centerBackground, layoutParams);

        // Inflating with a null root ignores the size attributes on the layout's own root, so
        // cloudParams supplies the 80 dp square instead.
        cloudView = LayoutInflater.from(getContext()).inflate(R.layout.cloud_layout, null);
        LayoutParams cloudParams = new LayoutParams(ScreenUtil.dpToPx(80f), ScreenUtil.dpToPx(80f));
        cloudParams.gravity = Gravity.CENTER;
        addView(cloudView, cloudParams);

        // X stays at 0. Y runs from -1.9 to 0.6 times the cloud's own height, that is -152 dp to
        // 48 dp for the 80 dp cloud, over 200 ms and set to repeat from the start.
        moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_SELF, -1.9f, Animation.RELATIVE_TO_SELF, 0.6f);
        moveAnimation.setDuration(200);
        moveAnimation.setInterpolator(new LinearInterpolator());
        moveAnimation.setRepeatMode(Animation.RESTART);
        moveAnimation.setRepeatCount(Animation.INFINITE);

        fadeAnimation = new AlphaAnimation(0.2f, 0.8f);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setDuration(200);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // This RESTART replaces the REVERSE set above, so each cycle goes from 0.2 up to 0.8 again
        // from the start.
        fadeAnimation.setRepeatMode(Animation.RESTART);
        fadeAnimation.setRepeatCount(Animation.INFINITE);

        // With shareInterpolator false, the linear move and the eased fade keep their own
        // interpolators. The 400 ms offset delays both.
        animationSet = new AnimationSet(false);
        animationSet.setStartOffset(400);
        animationSet.addAnimation(moveAnimation);
        animationSet.addAnimation(fadeAnimation);

        cloudView.setAnimation(animationSet);
    }

    public void start() {
        if (animationSet != null) {
            animationSet.start();
        }
    }

    public void stop() {
        if (animationSet != null) {
            animationSet.cancel();
        }
    }
}
