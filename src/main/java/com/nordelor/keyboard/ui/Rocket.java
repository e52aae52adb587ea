/*
 * Draws a rocket with a flame under it in a vertical LinearLayout and drives a two-stage launch
 * through property animators built once in init. startLaunch plays a flame stretch, a sideways
 * shake and a small bounce together after an 800 ms delay. startFlyAway then moves the whole
 * layout up 200 dp, notifies the listener and hides the layout. Both stages write translation
 * properties of this layout itself. Sizes follow the screen height against a 1920-pixel reference.
 */
package com.nordelor.keyboard.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

public class Rocket extends LinearLayout {

    private ImageView rocketImage;

    private ImageView fireImage;

    // 火箭下的火焰放大的动画
    private ValueAnimator fireScaleAnimator;

    // 火箭的震动动画
    private ObjectAnimator shakeAnimator;

    // 火箭弹起的动画
    private ValueAnimator bounceAnimator;

    // 火箭的起飞动画集合
    private AnimatorSet launchAnimatorSet;

    // 火箭飞走的动画
    private ValueAnimator flyAwayAnimator;

    private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    private OnFinishListener finishListener;

    public Rocket(Context context) {
        super(context);
        init();
    }

    public Rocket(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Rocket(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast assumes the parent is a LinearLayout. When the view has no params yet, the size
        // and gravity are left as inflated.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // At 1920 pixels high the rocket is 174 × 138 and the flame 89 × 36. On a 1080-pixel
        // screen the rocket is 97.875 high and 138 / 174 × 97.875 = 77.625 wide, which the casts
        // turn into 77 × 97.
        float rocketHeight = (float) 174 / 1920 * displayMetrics.heightPixels;
        float rocketWidth = (float) 138 / 174 * rocketHeight;
        rocketImage = new ImageView(getContext());
        rocketImage.setImageResource(R.drawable.rocket);
        LayoutParams rockParams = new LayoutParams((int) rocketWidth, (int) rocketHeight);
        float fireHeight = (float) 89 / 1920 * displayMetrics.heightPixels;
        float fireWidth = (float) 36 / 89 * fireHeight;
        fireImage = new ImageView(getContext());
        fireImage.setImageResource(R.drawable.fire);
        LayoutParams fireParams = new LayoutParams((int) fireWidth, (int) fireHeight);
        fireParams.setMargins(0, ScreenUtil.dpToPx(1f), 0, 0);
        addView(rocketImage, rockParams);
        addView(fireImage, fireParams);
        createAnimators();
    }

    private void createAnimators() {
        // 火箭油箱下的火焰放大的动画
        fireScaleAnimator = ValueAnimator.ofFloat(1f, 1.5f);
        fireScaleAnimator.setDuration(500);
        fireScaleAnimator.setInterpolator(new LinearInterpolator());
        fireScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // A pivot at the top edge makes the flame stretch downward from under the rocket,
                // up to 1.5 times its height.
                fireImage.setPivotY(0);
                fireImage.setScaleY((Float) valueAnimator.getAnimatedValue());
            }
        });

        // 火箭的震动动画
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0, 0),
                Keyframe.ofFloat(0.1f, -2),
                Keyframe.ofFloat(0.15f, 2),
                Keyframe.ofFloat(0.18f, -2),
                Keyframe.ofFloat(0.22f, 2),
                Keyframe.ofFloat(0.26f, -2),
                Keyframe.ofFloat(0.33f, 2),
                Keyframe.ofFloat(0.38f, -2),
                Keyframe.ofFloat(0.42f, 2),
                Keyframe.ofFloat(0.47f, -2),
                Keyframe.ofFloat(0.54f, 2),
                Keyframe.ofFloat(0.6f, -2),
                Keyframe.ofFloat(0.68f, 2),
                Keyframe.ofFloat(0.74f, -2),
                Keyframe.ofFloat(0.78f, 2),
                Keyframe.ofFloat(0.82f, -2),
                Keyframe.ofFloat(0.94f, 2),
                Keyframe.ofFloat(1f, 0)
        );
        // The keyframes swing translationX between -2 and 2 pixels within one second. With
        // repeatCount 5 it runs six times, so the shake lasts 6000 ms.
        shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(this, holder);
        shakeAnimator.setDuration(1000);
        shakeAnimator.setRepeatCount(5);
        shakeAnimator.setInterpolator(new LinearInterpolator());

        // 火箭弹起来,值是针对Y轴的
        bounceAnimator = ValueAnimator.ofFloat(ScreenUtil.dpToPx(10f), 0f);
        bounceAnimator.setStartDelay(100);
        bounceAnimator.setDuration(400);
        bounceAnimator.setInterpolator(new LinearInterpolator());
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setTranslationY((Float) valueAnimator.getAnimatedValue());
            }
        });

        // The set ends when its longest child ends, here the 6000 ms shake, so the whole launch
        // takes about 800 + 6000 ms.
        launchAnimatorSet = new AnimatorSet();
        launchAnimatorSet.setStartDelay(800);
        launchAnimatorSet.playTogether(fireScaleAnimator, shakeAnimator, bounceAnimator);

        // 火箭向上飞的动画
        flyAwayAnimator = ValueAnimator.ofFloat(0, -ScreenUtil.dpToPx(200f));
        flyAwayAnimator.setDuration(300);
        flyAwayAnimator.setInterpolator(new AccelerateInterpolator());
        flyAwayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setTranslationY((Float) valueAnimator.getAnimatedValue());
            }
        });
        flyAwayAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener runs before the view is hidden, so it still sees the view as
                // visible.
                if (finishListener != null) {
                    finishListener.onFinished();
                }
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only one listener is kept: a later call replaces it, and null clears it.
     */
    public void setOnFinishListener(OnFinishListener l) {
        finishListener = l;
    }

    public void startLaunch() {
        if (launchAnimatorSet != null) {
            launchAnimatorSet.start();
        }
    }

    public void startFlyAway() {
        if (flyAwayAnimator != null) {
            flyAwayAnimator.start();
        }
    }

    /**
     * Called once the fly-away animation has finished, just before the rocket is set to GONE.
     */
    public interface OnFinishListener {
        public void onFinished();
    }

}
