/*
 * Shows a five-dot loading animation. Each slot stacks a hollow and a solid circle in a centred
 * row. startAnimation gives every pair a staggered sequence: scale and fade in while sliding in
 * from the right, a slow drift left, then a scale-up and fade-out in reverse dot order. Only the
 * hollow circles' sets report back to this view. An ending set clears all animations and restarts
 * them while the view is visible, which makes the animation loop. The animating flag stops a
 * second start from overlapping a running cycle.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lezhuan.luckykeyboard.R;

public class LoadingView extends FrameLayout implements
        Animation.AnimationListener {

    private int circleSize; // 小黑点的大小
    private int circleMargin; // 小黑点的margin
    private Resources resources; // resource
    private ImageView[] solidCircles; // 实心小黑点的数组
    private ImageView[] hollowCircles; // 空心小黑点的数组
    private int circleCount; // 小黑点的个数
    private int startOffset; // 开始的位置
    private boolean animating; // 是否在播放动画

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The arrays and the count must all be 5, because onLayout centres the row by placing dot
        // index 2 in the middle.
        solidCircles = new ImageView[5];
        hollowCircles = new ImageView[5];
        circleCount = 5;
        startOffset = 0;
        animating = false;
        initCircles();
    }

    private void initCircles() {
        resources = getContext().getResources();
        circleMargin = (int) resources.getDimension(
                R.dimen.loading_view_circle_margin_right);
        circleSize = (int) resources.getDimension(
                R.dimen.loading_view_circle_size);

        // Half the row width. Example: size 10 and margin 5 give (50 + 20) / 2 = 35, the distance
        // each dot slides in from the right.
        startOffset = (circleCount * circleSize + (circleCount - 1)
                * circleMargin) / 2;

        for (int i = 0; i < circleCount; i++) {
            ImageView hollowCircle = new ImageView(getContext());
            hollowCircle.setLayoutParams(
                    new LayoutParams(circleSize, circleSize));
            hollowCircle.setBackgroundDrawable(
                    resources.getDrawable(R.drawable.loading_item_hollow_circle));
            hollowCircles[i] = hollowCircle;
            addView(hollowCircle);

            ImageView solidCircle = new ImageView(getContext());
            solidCircle.setLayoutParams(
                    new LayoutParams(circleSize, circleSize));
            solidCircle.setBackgroundDrawable(
                    resources.getDrawable(R.drawable.loading_item_solid_circle));
            solidCircles[i] = solidCircle;
            addView(solidCircle);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int startX = 0;
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < hollowCircles.length; i++) {
            int startL;
            if (i == 0) {
                // The first left edge places the middle dot's centre at width / 2. Example: width
                // 200, size 10, margin 5 give 65, so the dots start at 65, 80, 95, 110 and 125.
                startL = width / 2 - (circleSize + circleMargin)
                        * 2 - circleSize / 2;
                startX = startL;
            } else {
                startL = startX + (circleSize + circleMargin) * i;
            }

            // Hollow and solid circles share identical bounds, so each solid dot sits over its
            // hollow outline.
            hollowCircles[i].layout(startL,
                    (height - circleSize) / 2,
                    startL + circleSize,
                    (height + circleSize) / 2);

            solidCircles[i].layout(startL,
                    (height - circleSize) / 2,
                    startL + circleSize,
                    (height + circleSize) / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < hollowCircles.length; i++) {
            // Children are measured at exactly circleSize so their bounds match the layout above.
            hollowCircles[i].measure(
                    MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY));
            solidCircles[i].measure(
                    MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY));
        }
    }

    public void startAnimation() {

        // Prevents a second call from restarting a cycle that is already running; stopAnimation or
        // onAnimationEnd resets the flag.
        if (animating) {
            return;
        }
        animating = true;

        for (int i = 0; i < solidCircles.length; i++) {
            // 小放大动画
            ScaleAnimation smallAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            smallAnimation.setInterpolator(new EaseInSineInterpolator());
            smallAnimation.setFillAfter(true);
            smallAnimation.setDuration(125);
            // Each dot's entry starts 100ms after the previous dot's, so dot 4 begins 400ms after
            // dot 0.
            smallAnimation.setStartTime(
                    AnimationUtils.currentAnimationTimeMillis() + i * 100);

            // 渐现动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
            alphaAnimation.setInterpolator(new EaseInSineInterpolator());
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(250);
            alphaAnimation.setStartTime(smallAnimation.getStartTime());

            // 移动动画1
            TranslateAnimation translateAnimation1 = new TranslateAnimation(
                    startOffset, 0f, 0f, 0f);
            translateAnimation1.setInterpolator(new EaseInSineInterpolator());
            translateAnimation1.setFillAfter(true);
            translateAnimation1.setDuration(250);
            translateAnimation1.setStartTime(smallAnimation.getStartTime());

            // 移动动画2
            TranslateAnimation translateAnimation2 = new TranslateAnimation(0f,
                    -circleSize, 0f, 0f);
            translateAnimation2.setFillAfter(true);
            translateAnimation2.setDuration(1250);
            // The drift starts as soon as the 250ms slide-in ends and lasts 1250ms.
            translateAnimation2.setStartTime(translateAnimation1.getStartTime()
                    + translateAnimation1.getDuration());

            // 大放大动画
            ScaleAnimation bigAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            bigAnimation.setInterpolator(new EaseInSineInterpolator());
            bigAnimation.setFillAfter(true);
            bigAnimation.setDuration(118);
            // The fade-out order is reversed: dot 4 starts at 850ms and dot 0 at 1250ms.
            bigAnimation.setStartTime(
                    AnimationUtils.currentAnimationTimeMillis()
                            + 850 + (solidCircles.length - i - 1) * 100);

            // 渐隐动画
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0f);
            alphaAnimation2.setFillAfter(true);
            alphaAnimation2.setDuration(bigAnimation.getDuration());
            alphaAnimation2.setStartTime(bigAnimation.getStartTime());

            // 空心小黑点的渐隐动画
            AlphaAnimation alphaAnimationOfHollow = new AlphaAnimation(1f, 0f);
            alphaAnimationOfHollow.setInterpolator(new SquareInterpolator());
            alphaAnimationOfHollow.setFillAfter(true);
            alphaAnimationOfHollow.setDuration(110);
            // The hollow outline fades 30ms after its solid dot begins growing, and finishes
            // sooner.
            alphaAnimationOfHollow
                    .setStartTime(bigAnimation.getStartTime() + 30);

            ImageView circle = solidCircles[i];
            ImageView hollow = hollowCircles[i];
            circle.clearAnimation();
            hollow.clearAnimation();

            // With false, each child keeps its own interpolator instead of sharing one from the
            // set.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(smallAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation1);
            animationSet.addAnimation(translateAnimation2);
            animationSet.addAnimation(bigAnimation);
            animationSet.addAnimation(alphaAnimation2);
            circle.setAnimation(animationSet);

            AnimationSet animationSet2 = new AnimationSet(false);
            animationSet2.addAnimation(smallAnimation);
            animationSet2.addAnimation(alphaAnimation);
            animationSet2.addAnimation(translateAnimation1);
            animationSet2.addAnimation(translateAnimation2);
            animationSet2.addAnimation(bigAnimation);
            animationSet2.addAnimation(alphaAnimationOfHollow);
            // Only hollow sets get the listener, and there is one per dot, so onAnimationEnd can
            // run more than once per cycle.
            animationSet2.setAnimationListener(LoadingView.this);
            hollow.setAnimation(animationSet2);
        }
    }

    public void stopAnimation() {
        this.animating = false;
        if (solidCircles != null) {
            for (int i = 0; i < solidCircles.length; i++) {
                ImageView circle = solidCircles[i];
                if (circle != null) {
                    circle.clearAnimation();
                }
            }
        }

        if (hollowCircles != null) {
            for (int i = 0; i < hollowCircles.length; i++) {
                ImageView hollow = hollowCircles[i];
                if (hollow != null) {
                    hollow.clearAnimation();
                }
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing animations resets the flag first, so the restart below is not blocked by the
        // guard in startAnimation.
        stopAnimation();
        if (getVisibility() == View.VISIBLE) {
            startAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    public class EaseInSineInterpolator implements Interpolator {
        public float getInterpolation(float input) {
            // Ease-in curve: 0 maps to 0, 0.5 to about 0.293, and 1 to 1.
            return (float) (1 - Math.cos(input * Math.PI / 2));
        }
    }

    public class SquareInterpolator implements Interpolator {

        public SquareInterpolator() {
        }

        public float getInterpolation(float t) {
            // Quadratic ease-in: 0.5 maps to 0.25.
            return t * t;
        }
    }

}
