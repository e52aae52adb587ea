/*
 * A full-screen FrameLayout that the user drags to the right or upward. Its children are drawn
 * shifted by the drag and faded, and on release an animation either carries them off screen or
 * springs them back. handleTouch picks a direction once the finger passes the touch slop, tracks
 * dragOffset and reports the threshold crossing to the listener. On up or cancel, settle animates
 * dragOffset and at the end calls the matching LockerListener method or posts a reset to NONE.
 * dispatchDraw reads state and dragOffset on every invalidate, so touch handling, animation and
 * drawing all share these fields.
 */
package com.nordelor.keyboard.locker.charge;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.lezhuan.luckykeyboard.R;

/**
 * <br>类描述: 滑动解锁的内容布局, 支持向右和向上滑动解锁
 */
public class LockerContentView extends FrameLayout implements View.OnClickListener {

    private Context context;

    /**
     * Drag directions held in state; NONE means no direction has been chosen for the current
     * gesture.
     */
    private static final int NONE = -1;
    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;

    private int state = NONE;

    private float downX;
    private float downY;
    private float dragOffset; // 拖拽位移
    private int touchSlop;
    /**
     * Distance dragOffset must exceed to count as triggered and to be carried off screen on
     * release. initMetrics sets it to half the screen width, and vertical drags use the same
     * value.
     */
    private float slideThreshold;
    /**
     * Whether the current drag is past slideThreshold; kept so that onStateChanged fires once per
     * crossing.
     */
    private boolean triggered;

    /**
     * Per-axis copies of dragOffset. The axis not being dragged is held at zero, and settle starts
     * its animation from the dragged one.
     */
    private float verticalOffset;
    private float horizontalOffset;

    private Animation shakeAnimation;
    /**
     * The last settle animation and the reset it posts; a new ACTION_DOWN cancels both, so neither
     * lands in the middle of the new drag.
     */
    private ValueAnimator anim;
    private final Runnable resetState = new Runnable() {
        @Override
        public void run() {
            setState(NONE);
        }
    };
    private LockerListener listener;

    /**
     * Set once the view leaves its window and never cleared; after that, touches go to the default
     * FrameLayout handling.
     */
    private boolean detached = false;

    public LockerContentView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LockerContentView(Context context) {
        this(context, null);
    }

    public void setListener(LockerListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout preview skips setup, so the metrics stay at zero there.
        if (isInEditMode()) {
            return;
        }

        context = getContext();
        setupViews();
        setupListeners();
        initMetrics();
    }

    private void initMetrics() {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // 滑动距离为屏幕宽度的一半
        slideThreshold = ScreenUtil.getScreenWidth(context) / 2;
    }

    @Override
    public void onClick(View v) {

    }

    private void setupViews() {

    }

    private void setupListeners() {

    }

    private void settle() {
        // No direction was chosen (a tap or a drag inside the slop), so there is nothing to
        // animate; the offset is cleared and redrawn.
        if (state == NONE) {
            dragOffset = 0;
            invalidate();
            return;
        }

        //垂直方向的解锁区间: 终点都是 rh

        if (state == RIGHT) {
            final int rw = ScreenUtil.getScreenWidth(context);
            final int slideStartThreshold = rw / 2;

            // Example on a 1080-wide screen, where slideThreshold is 540. Releasing at 600
            // animates 600 to 1080, which ends above 540 and calls onUnlock. Releasing at 300
            // animates back to 0, and the reset to NONE is posted 200 ms later.
            if (horizontalOffset > slideThreshold) {
                anim = ValueAnimator.ofFloat(horizontalOffset, rw);
            } else {
                anim = ValueAnimator.ofFloat(horizontalOffset, 0);
            }
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dragOffset = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            anim.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end check reads the final animated value. A run to rw unlocks, a run
                    // back to 0 resets, and a missing listener also resets.
                    if (listener != null && dragOffset > slideStartThreshold) {
                        listener.onUnlock();
                    } else {
                        postDelayed(resetState, 200);
                    }
                }
            });
        } else {
            // TOP and LEFT animate toward the screen height, but the choice still compares against
            // slideThreshold, which is half the screen width.
            final int rh = ScreenUtil.getScreenHeight(context);
            final int slideStartThreshold = rh / 2;

            if (verticalOffset > slideThreshold) {
                anim = ValueAnimator.ofFloat(verticalOffset, rh);
            } else {
                anim = ValueAnimator.ofFloat(verticalOffset, 0);
                // The bounce applies only on the way back to rest.
                anim.setInterpolator(new BounceInterpolator());
            }
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    dragOffset = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            anim.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null && dragOffset > slideStartThreshold) {
                        // LEFT reports onLeftSwipe; any other vertical state, here TOP, reports
                        // onRightSwipe.
                        if (state == LEFT) {
                            listener.onLeftSwipe();
                        } else {
                            listener.onRightSwipe();
                        }
                    } else {
                        postDelayed(resetState, 200);
                    }
                }
            });
        }

        anim.setDuration(200);
        anim.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detached) {
            return super.onTouchEvent(event);
        }
        handleTouch(event);
        // Returning true claims the gesture, so MOVE, UP and CANCEL keep arriving after DOWN.
        return true;
    }

    public void handleTouch(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Animator.cancel also fires onAnimationEnd, which may post resetState. Removing
                // the callbacks afterwards drops that post too, so the order matters.
                if (anim != null) {
                    anim.cancel();
                }
                removeCallbacks(resetState);
                // setState(NONE) zeroes downX and downY, so the new down point must be stored
                // after it.
                setState(NONE);
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                checkTapShake(event);
                settle();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = event.getX();
                final float y = event.getY();

                final float dx = x - downX;
                final float dy = downY - y; // 此处上面是正, 下面是负

                // Direction is fixed once per gesture, and only positive motion past the slop
                // counts, so a drag left or down leaves state at NONE. Example with slop 24: dx 30
                // and dy 10 give RIGHT, while dx 10 and dy 30 try the vertical hit tests.
                if (state == NONE && (dx > touchSlop || dy > touchSlop)) {
                    if (dx > dy) {
                        setState(RIGHT);
                    } else {
                        Rect bounds = new Rect();
                        if (hitTestTop(bounds, downX, downY)) {
                            setState(TOP);
                        } else if (hitTestLeft(bounds, downX, downY)) {
                            setState(LEFT);
                        }
                    }
                }

                if (state == NONE) {
                    return;
                }

                if (state == RIGHT) {
                    // Subtracting the slop makes the offset start near zero at the point the
                    // direction was chosen. It goes negative if the finger comes back, and
                    // dispatchDraw shifts content only for positive values.
                    dragOffset = x - downX - touchSlop;
                    horizontalOffset = dragOffset;
                    verticalOffset = 0;
                } else {
                    // 上, 左
                    dragOffset = downY - y - touchSlop;
                    horizontalOffset = 0;
                    verticalOffset = dragOffset;
                }

                boolean triggered = dragOffset > slideThreshold ? true : false;
                updateTriggered(triggered);
                invalidate();

                break;
            }
        }
    }

    private void checkTapShake(MotionEvent event) {
        // Only a gesture that never picked a direction and ended within the slop of its down point
        // counts as a tap.
        if (state == NONE) {
            final float x = event.getX();
            final float y = event.getY();

            final float dx = x - downX;
            final float dy = y - downY;

            if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                if (shakeAnimation == null) {
                    shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                }

            }
        }
    }

    private boolean hitTestTop(Rect bounds, float x, float y) {


        return false;
    }

    private boolean hitTestLeft(Rect bounds, float x, float y) {


        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Offsets at or below zero draw the children in place at full alpha. The save and
        // restoreToCount pair keeps the drag translation out of later drawing on this canvas.
        if (dragOffset > 0) {
            canvas.drawColor(0);
            int sc = canvas.save();
            applyCanvasTransform(canvas);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(sc);
        } else {
            if (isInEditMode()) {
                super.dispatchDraw(canvas);
                return;
            }
            setContentAlpha(1f);
            super.dispatchDraw(canvas);
        }
    }

    private void applyCanvasTransform(Canvas canvas) {
        if (state == NONE) {
            canvas.translate(0, 0);
            setContentAlpha(1);
        } else if (state == RIGHT) {
            canvas.translate(dragOffset, 0);
            // Alpha falls linearly from 1 toward 0.2 as the offset grows to slideThreshold, then
            // stays at 0.2. Example with threshold 540: offset 270 gives 0.5 + 0.2 = 0.7, and
            // offset 600 gives 0 + 0.2.
            setContentAlpha(Math.min(1, Math.max(0, (slideThreshold - dragOffset) / (1f * slideThreshold)) + 0.2f));
        } else {
            // Vertical states move the content up, hence the negative translation.
            canvas.translate(0, -dragOffset);
            setContentAlpha(Math.min(1, Math.max(0, (slideThreshold - dragOffset) / (1f * slideThreshold)) + 0.2f));
        }
    }

    private void setContentAlpha(float alpha) {
        setAlpha(alpha);
    }

    private void updateTriggered(boolean triggered) {
        // Only a change is handled. Dropping back below the threshold clears the flag without a
        // callback, so crossing it again reports again.
        if (triggered != this.triggered) {
            this.triggered = triggered;
            if (this.triggered) {
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            // Returning to NONE zeroes every drag field and restores full alpha for the next
            // gesture.
            if (this.state == NONE) {
                dragOffset = 0;
                downX = 0;
                downY = 0;
                horizontalOffset = 0;
                verticalOffset = 0;
                triggered = false;
                setContentAlpha(1f);
            }
        }
    }

    /**
     * onUnlock follows a finished right drag, and onStateChanged gets the direction when the
     * threshold is crossed. The two swipe methods follow a finished vertical drag.
     */
    public interface LockerListener {
        void onUnlock();

        void onStateChanged(int state);

        void onLeftSwipe();

        void onRightSwipe();
    }

    /**
     * Empty AnimatorListener, so callers override only the methods they need, as settle does with
     * onAnimationEnd.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

}
