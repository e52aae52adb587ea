package com.nordelor.keyboard.keyboard.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordelor.keyboard.ui.MainKeyboardView;

/**
 * The timers of the main keyboard view: the long press of a key (which opens its more keys) and
 * the layouts its more-keys panels are built from.
 */
public class KeyboardDelegate extends Handler {
    private static final int MSG_LONG_PRESS = 1;

    private final MainKeyboardView view;
    private final int moreKeysLayoutId;
    private final int moreKeysPlateLayoutId;

    public KeyboardDelegate(MainKeyboardView view, int moreKeysLayoutId, int moreKeysPlateLayoutId) {
        super(Looper.getMainLooper());
        this.view = view;
        this.moreKeysLayoutId = moreKeysLayoutId;
        this.moreKeysPlateLayoutId = moreKeysPlateLayoutId;
    }

    public int getMoreKeysLayoutId() {
        return moreKeysLayoutId;
    }

    public int getMoreKeysPlateLayoutId() {
        return moreKeysPlateLayoutId;
    }

    public void startLongPress(GestureCallback tracker, int timeout) {
        removeMessages(MSG_LONG_PRESS, tracker);
        sendMessageDelayed(obtainMessage(MSG_LONG_PRESS, tracker), Math.max(0, timeout));
    }

    public void cancelLongPress(GestureCallback tracker) {
        removeMessages(MSG_LONG_PRESS, tracker);
    }

    /** True while a long press is being timed. */
    public boolean isPending() {
        return hasMessages(MSG_LONG_PRESS);
    }

    public void cancelPending() {
        removeMessages(MSG_LONG_PRESS);
    }

    public void cancelAllMessages() {
        removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LONG_PRESS && view.isShown()) {
            ((GestureCallback) msg.obj).onLongPress();
        }
    }
}
