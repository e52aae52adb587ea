package com.nordelor.keyboard.keyboard.internal;

import android.view.MotionEvent;

/**
 * For touch screens that cannot tell two fingers apart: every event is taken as the one finger's,
 * and a second finger down ends the first finger's touch at its last point.
 */
public class MultitouchHelper {
    private int oldPointerCount = 1;

    public void processMotionEvent(MotionEvent me, KeyDetector keyDetector) {
        int pointerCount = me.getPointerCount();
        GestureCallback tracker = GestureCallback.getTracker(0);
        if (pointerCount > 1 && oldPointerCount == 1) {
            MotionEvent up = MotionEvent.obtain(me.getDownTime(), me.getEventTime(), MotionEvent.ACTION_UP,
                    me.getX(0), me.getY(0), me.getMetaState());
            tracker.processMotionEvent(up, keyDetector);
            up.recycle();
        } else if (pointerCount == 1 && oldPointerCount > 1) {
            MotionEvent down = MotionEvent.obtain(me.getEventTime(), me.getEventTime(), MotionEvent.ACTION_DOWN,
                    me.getX(0), me.getY(0), me.getMetaState());
            tracker.processMotionEvent(down, keyDetector);
            down.recycle();
            if (me.getActionMasked() == MotionEvent.ACTION_UP) {
                tracker.processMotionEvent(me, keyDetector);
            }
        } else if (pointerCount == 1) {
            tracker.processMotionEvent(me, keyDetector);
        }
        oldPointerCount = pointerCount;
    }
}
