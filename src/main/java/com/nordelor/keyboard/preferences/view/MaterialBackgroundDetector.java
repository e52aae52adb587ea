/*
 * Draws a ripple for a host view that forwards its size changes, touch events and draw calls here.
 * onSizeChanged sets the bounds, onTouchEvent starts and ends the ripple, and draw paints the
 * current circle. On touch-down a ValueAnimator grows the radius from 0 to the distance of the
 * farthest corner over the duration, invalidating the view each frame. Release, cancel, moving out
 * of bounds or cancelAnimator set the radius back to 0. With a callback, a release inside the
 * bounds is a long click when held at least the system long-press timeout, otherwise a click.
 */
package com.nordelor.keyboard.preferences.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Draws the material touch ripple of a view: a translucent circle that grows from the touch point
 * over the view while it is pressed. Given a callback, a tap or a long press is reported to it
 * once the ripple has spread.
 */
public class MaterialBackgroundDetector {

    public interface TouchCallback {
        void onClick(View v);

        void onLongClick(View v);
    }

    private final View view;
    private final TouchCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private int width;
    private int height;
    private float centerX;
    private float centerY;
    private float radius;
    private int duration = 400;
    private long downTime;
    private ValueAnimator animator;

    public MaterialBackgroundDetector(Context context, View view, TouchCallback callback, int color) {
        this.view = view;
        this.callback = callback;
        paint.setStyle(Paint.Style.FILL);
        // Alpha is capped at 0x40 so the ripple stays translucent: an opaque colour gets alpha 64,
        // while a colour with alpha 32 keeps 32.
        paint.setColor(Color.argb(Math.min(Color.alpha(color), 0x40), Color.red(color), Color.green(color), Color.blue(color)));
        // Without this, a view marked as not drawing (ViewGroups are by default) would never reach
        // draw.
        view.setWillNotDraw(false);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Handles the touch and returns the view's own result, or true when a callback takes the
     * gesture.
     */
    public boolean onTouchEvent(MotionEvent event, boolean superResult) {
        // A disabled view gets no ripple and no callback.
        if (!view.isEnabled()) {
            return superResult;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                centerX = event.getX();
                centerY = event.getY();
                startRipple();
                // Claiming the down whenever there is a callback keeps the later move and up
                // events coming to this view.
                return superResult || callback != null;
            case MotionEvent.ACTION_UP:
                finishRipple();
                if (callback != null && inside(event)) {
                    // A long press is judged only at release, from elapsed time: with a 500 ms
                    // timeout, a 600 ms hold is a long click.
                    if (event.getEventTime() - downTime >= longPressTimeout) {
                        callback.onLongClick(view);
                    } else {
                        callback.onClick(view);
                    }
                }
                return superResult || callback != null;
            case MotionEvent.ACTION_CANCEL:
                finishRipple();
                return superResult;
            case MotionEvent.ACTION_MOVE:
                // Dragging out ends the ripple early, and a release outside then fires no
                // callback.
                if (!inside(event)) {
                    finishRipple();
                }
                return superResult || callback != null;
            default:
                return superResult;
        }
    }

    public void draw(Canvas canvas) {
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    /**
     * Stops a running ripple and clears it from the view.
     */
    public void cancelAnimator() {
        finishRipple();
    }

    private boolean inside(MotionEvent event) {
        // Bounds are inclusive. Width and height stay 0 until onSizeChanged runs, so until then
        // only a touch at (0,0) counts as inside.
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() <= width && event.getY() <= height;
    }

    private void startRipple() {
        // Cancelling the previous animator stops it from writing the radius after the new ripple
        // starts.
        if (animator != null) {
            animator.cancel();
        }
        // The radius reaches the farthest corner: a touch at (30,40) in a 100x100 view gives
        // hypot(70,60) ≈ 92.2, so the circle covers the whole view when it ends.
        float maxRadius = (float) Math.hypot(Math.max(centerX, width - centerX), Math.max(centerY, height - centerY));
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        animator.start();
    }

    private void finishRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // A radius of 0 makes draw paint nothing.
        radius = 0;
        view.invalidate();
    }
}
