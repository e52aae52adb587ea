package com.nordelor.keyboard.keyboard.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordelor.keyboard.ui.PointerTracker;
import com.nordelor.keyboard.ui.frame.Key2;

/**
 * The key repeat timer of a simple keyboard view (the bottom edit row): each tick repeats the key
 * the tracker holds, the first after the initial delay, the others after the repeat delay.
 */
public class TouchTracker extends Handler implements GestureListener {
    private static final int MSG_REPEAT_KEY = 1;

    private final KeyEventListener view;
    private final int horizontalGap;
    private final int verticalGap;

    public TouchTracker(KeyEventListener view, int horizontalGap, int verticalGap) {
        super(Looper.getMainLooper());
        this.view = view;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    @Override
    public void startKeyRepeat(PointerTracker tracker, int repeatCount, int delay) {
        Key2 key = tracker.getCurrentKey();
        if (key == null || key.codes == null || key.codes.length == 0) {
            return;
        }
        sendMessageDelayed(obtainMessage(MSG_REPEAT_KEY, key.codes[0], repeatCount, tracker), Math.max(0, delay));
    }

    @Override
    public void cancelKeyRepeat(PointerTracker tracker) {
        removeMessages(MSG_REPEAT_KEY, tracker);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_REPEAT_KEY) {
            PointerTracker tracker = (PointerTracker) msg.obj;
            if (tracker.getCurrentKey() != null) {
                tracker.onRepeatTimer(msg.arg1, msg.arg2);
            }
        }
    }
}
