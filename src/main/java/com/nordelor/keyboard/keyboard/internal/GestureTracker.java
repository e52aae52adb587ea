/*
 * Turns the touch events it is given into fling decisions for the keyboard. handleTouchEvent feeds
 * each event to a GestureDetector, and the detector calls back into onFling. A long fling that
 * starts on the popup key whose first code is -5 clears the input. Other flings are tested in
 * order: downward, right slide, left slide, and finally a fast swipe. Each result goes either to
 * the shared static KeyboardFrame or to the per-instance callback.
 */
package com.nordelor.keyboard.keyboard.internal;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.nordelor.keyboard.ui.frame.Key2;
import com.nordelor.keyboard.ui.frame.KeyboardFrame;

public class GestureTracker extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "m";
    /**
     * Fixed when the class loads: logging is on in every non-release build.
     */
    private static final boolean debugEnabled;
    static {
        debugEnabled = !DebugLog.isReleaseBuild();
    }
    private GestureDetector detector;
    private GestureCallback callback;
    /**
     * These fields are static and shared by all trackers, so each new tracker overwrites params
     * for every existing one.
     */
    private static KeyboardFrame frame;
    private static GestureParams params;
    private Key2 popupKey;
    private static GestureSettings gestureSettings;
    /**
     * Set by setTravelDistances; onFling uses half of each value as its minimum travel.
     */
    private int travelX;
    private int travelY;

    public GestureTracker(GestureParams p, GestureCallback c) {
        this.detector = new GestureDetector(CoolKeyboardApplication.getAppContext(), this);
        // Long-press detection is switched off for this detector.
        this.detector.setIsLongpressEnabled(false);
        this.callback = c;
        params = p;
    }

    public static void setFrame(KeyboardFrame f) {
        frame = f;
    }

    public static void setGestureSettings(GestureSettings settings) {
        gestureSettings = settings;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
            float velocityY) {
        // A fling with a missing event is ignored.
        if (event1 == null || event2 == null) {
            return false;
        }
        // A long fling starting on the delete key clears the input
        if (popupKey != null && popupKey.codes[0] == -5
                && ((int) Math.hypot((double) (event2.getX() - event1.getX()),
                        (double) (event2.getY() - event1.getY()))) > popupKey.swipeRange) {
            if (debugEnabled) {
                DebugLog.log(TAG, "onFling---onClear");
            }
            onFlingClear();
            return true;
        }
        // Checked only after the clear gesture, so a fling from the clear key works even when
        // flings are disabled.
        boolean sEnableFling = gestureSettings != null && gestureSettings.isFlingEnabled();
        if (debugEnabled) {
            DebugLog.log(TAG, "onFling---sEnableFling = " + sEnableFling);
        }
        if (!sEnableFling) {
            return false;
        }

        float absX = Math.abs(velocityX);
        float absY = Math.abs(velocityY);
        float dx = event2.getX() - event1.getX();
        float dy = event2.getY() - event1.getY();
        float rawY = event2.getRawY() - event1.getRawY();
        int travelX = this.travelX / 2;
        int travelY = this.travelY / 2;
        if (debugEnabled) {
            StringBuilder sb = new StringBuilder().append("onFling---absX = ")
                    .append(absX).append(" absY = ").append(absY)
                    .append(" deltaX = ").append(dx)
                    .append(" deltaY = ").append(dy).append(" rawY = ")
                    .append(rawY).append(" travelX = ")
                    .append(travelX).append(" travelY = ")
                    .append(travelY)
                    .append(" sGestureTrackerParams.mSwipeThreshold = ");
            DebugLog.log(TAG, sb.append(params.swipeThreshold)
                    .append(" enableUseCircEffect ")
                    .append(isSwipeEnabled()).toString());
        }
        //下滑
        if (velocityY > params.swipeThreshold && absX < absY / 2.0f
                && dy > travelY) {
            if (!isSwipeEnabled()) {
                return isSwipeAllowed();
            }
        } else {
            //向右滑动
            if (velocityX > params.swipeThreshold && absY < absX && dx > travelX && rawY < travelY / 2) {
                // The frame's inverted setting is passed on so the frame decides the real
                // direction.
                return slideForward(gestureSettings != null && gestureSettings.isInverted());
            }
            // 向左滑动
            if (velocityX < -params.swipeThreshold && absY < absX && dx < -travelX) {
                return slideBack(gestureSettings != null && gestureSettings.isInverted());
            }
        }
        if (isSwipeEnabled()) {
            double distance = Math.sqrt(Math.pow(event1.getX() - event2.getX(), 2.0D)
                    + Math.pow(event1.getY() - event2.getY(), 2.0D));
            // Speed is measured in px per ms between the first and last event; 120 px in 100 ms
            // gives 1.2, above 0.6, so a swipe is reported at the end point.
            double duration = event2.getEventTime() - event1.getEventTime();
            if (distance / duration > 0.6D) {
                return handleSwipe((int) event2.getX(), (int) event2.getY());
            }
        }
        return false;
    }

    private boolean isSwipeEnabled() {
        return this.callback != null && this.callback.isSwipeEnabled();
    }

    private boolean isSwipeAllowed() {
        return frame != null && frame.allowsSwipe();
    }

    private boolean slideForward(boolean isInverted) {
        return frame != null && frame.slideForward(isInverted);
    }

    private boolean slideBack(boolean isInverted) {
        return frame != null && frame.slideBack(isInverted);
    }

    private void onFlingClear() {
        // The frame is unpressed and redrawn before the callback clears the input.
        if (frame != null) {
            frame.setPressed(false);
            frame.refreshFrame();
        }
        if (this.callback != null) {
            this.callback.onClear();
        }
    }

    private boolean handleSwipe(int x, int y) {
        return this.callback != null && this.callback.onSwipe(x, y);
    }

    public void setPopupKey(Key2 key) {
        this.popupKey = key;
    }

    public void clearKey() {
        this.popupKey = null;
    }

    public void resetKey() {
        // Like clearKey, this only forgets the popup key.
        this.popupKey = null;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // onFling only fires if every touch event of a gesture passes through here.
        return this.detector != null && this.detector.onTouchEvent(event);
    }

    public void setTravelDistances(int travelX, int travelY) {
        this.travelX = travelX;
        this.travelY = travelY;
    }
}
