/*
 * Turns the inherited progressView into a looping indeterminate indicator by sliding it across the
 * bar with a chain of ObjectAnimators, either left to right or right to left. Each animator's end
 * listener builds and starts the next one while the shared animating flag is true, so
 * stopAnimation must clear that flag before cancelling. restartAnimation primes progress at
 * maxProgress and starts the chain. A later setProgress with another value, or detaching from the
 * window, ends it.
 */
package com.nordelor.keyboard.androidl.progressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.lezhuan.luckykeyboard.R;

/**
 * Progress bar whose indicator keeps sliding across the bar in a loop.
 */
public class ProgressBarIndeterminate extends ProgressBarDeterminate {

    /**
     * Progress value that leaves the animation running. It is a mutable static, so changing it
     * affects every instance.
     */
    public static int maxProgress = 60;

    ObjectAnimator animator;
    /**
     * Lets one setProgress call through without stopping. restartAnimation re-arms it, and its own
     * setProgress(maxProgress) call consumes it.
     */
    boolean firstUpdate = true;
    /**
     * Both end listeners read this to choose between chaining the next pass and collapsing the
     * view. It starts true, so onConfigurationChanged does nothing before a stop.
     */
    boolean animating   = true;

    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setProgress(int progress) {

        //when the first update is made, we don't want to stop the animation
        if (firstUpdate) {
            firstUpdate = false;
        }
        //any progress other than maxProgress stops the animation
        else if (progress != maxProgress) {
            stopAnimation();
        }

        super.setProgress(progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops first so the end listener cannot chain new animators for a detached view.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    public void stopAnimation() {

        // Cleared before cancel(), because cancel() calls onAnimationEnd, and a true flag there
        // would start a new animator instead of collapsing the view.
        animating = false;

        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Runs only while a view Animation is attached, which animateLeftToRight starts and
        // animateRightToLeft does not.
        if (progressView.getAnimation() != null) {
            progressView.clearAnimation();
            if (leftToRight) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
                lp.width = 0;
                progressView.setX(0);
                progressView.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
                lp.width = 0;
                progressView.setX(getWidth());
                progressView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Restarts the animation from left to right or from right to left.
     */
    public void restartAnimation() {
        if (animator != null) {
            stopAnimation();
        }
        firstUpdate = true;
        setProgress(maxProgress);

        if (leftToRight) {
            animateLeftToRight();
        } else {
            animateRightToLeft();
        }
    }

    public void animateLeftToRight() {

        Animation roundedProgressBarAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_indeterminate_animation);
        progressView.startAnimation(roundedProgressBarAnimation);

        animator = ObjectAnimator.ofFloat(progressView, "x", getWidth());
        animator.setDuration(1200);

        animator.addListener(new AnimatorListenerAdapter() {

            // Kept across passes because this same listener is re-attached to every new animator.
            int step = 1;
            int direction = 1;
            int duration = 1200;

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animating) {
                    // Restarts half a view-width left of the edge; integer division means a 101 px
                    // view starts at -50.
                    progressView.setX(-progressView.getWidth() / 2);
                    step += direction;
                    animator = ObjectAnimator.ofFloat(progressView, "x", getWidth());
                    animator.setDuration(duration / step);
                    animator.addListener(this);
                    animator.start();

                    // Flipping direction at 3 and 1 keeps step bouncing 2, 3, 2, 1, 2, so pass
                    // durations cycle 600, 400, 600, 1200 ms.
                    if (step == 3 || step == 1) {

                        direction *= -1;
                    }

                } else {
                    // Reached after stopAnimation: the view collapses to zero width at the left
                    // edge instead of chaining.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
                    lp.width = 0;
                    progressView.setX(0);
                    progressView.setLayoutParams(lp);
                }

            }
        });
        animator.start();
    }

    /**
     * Animates the progress bar indeterminate from right to left
     */
    public void animateRightToLeft() {
        // Starts just past the right edge and slides until half the view lies beyond the left
        // edge.
        progressView.setX(getWidth() + progressView.getWidth() / 2);
        animator = ObjectAnimator.ofFloat(progressView, "x", -progressView.getWidth() / 2);
        animator.setDuration(1200);

        animator.addListener(new AnimatorListenerAdapter() {

            int step = 1;
            int direction = 1;
            int duration = 1200;

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (animating) {
                    // Same step cycle as animateLeftToRight, restarting each pass from past the
                    // right edge.
                    progressView.setX(getWidth() + progressView.getWidth() / 2);
                    step += direction;

                    animator = ObjectAnimator.ofFloat(progressView, "x", -progressView.getWidth() / 2);
                    animator.setDuration(duration / step);
                    animator.addListener(this);
                    animator.start();

                    if (step == 3 || step == 1) {

                        direction *= -1;
                    }

                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
                    lp.width = 0;
                    progressView.setX(getWidth());
                    progressView.setLayoutParams(lp);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only once stopped, re-applies the current progress after the configuration change.
        if (!animating) {
            setProgress(getProgress());
        }
    }
}
