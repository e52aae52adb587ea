/*
 * Animates a hand image that moves down by 12 density-scaled pixels and back every 900 ms, looping
 * until stopped, and reports each touch-down to a listener. startGuide first clears any running
 * animation, so repeated calls leave one animator. stopGuide and detaching from the window both
 * cancel it and put the offset back to zero.
 */
package com.nordelor.keyboard.preferences.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lezhuan.luckykeyboard.R;

/**
 * The pointing hand of the setup guide: it taps in place over the button to press until the user
 * touches it.
 */
public class HandGuideView extends ImageView {

    public interface GuideListener {
        void onGuideTouch();
    }

    private GuideListener listener;
    private ObjectAnimator animator;

    public HandGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.hand_guide);
    }

    public void setGuideListener(GuideListener listener) {
        this.listener = listener;
    }

    public void startGuide() {
        // Cancelling first keeps a second start from leaving an older INFINITE animator running
        // alongside the new one.
        stopGuide();
        // The offset is in pixels: at density 2.0 the hand moves 24 px down and back within each
        // cycle.
        animator = ObjectAnimator.ofFloat(this, "translationY", 0, getResources().getDisplayMetrics().density * 12, 0);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void stopGuide() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // This resets even when there is no animator, so a cancel in mid-cycle never leaves the
        // hand shifted.
        setTranslationY(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears only ACTION_DOWN, once per touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onGuideTouch();
        }
        // The event still goes to ImageView, so normal click handling is unchanged.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, an INFINITE animator would keep running after the view leaves the window.
        stopGuide();
        super.onDetachedFromWindow();
    }
}
