/*
 * Checks handwriting input in mode 9216, which is set with no key map. The test finds the first
 * HandWriteView in the keyboard's window, searching depth first, and draws one nearly flat
 * left-to-right stroke by sending events straight to it. It then lets the main looper's clock run
 * on so that delayed work can finish, and lets the input worker settle. After that it expects "一"
 * among the candidates, picks it, and checks that the field holds exactly that character.
 */
package com.nordelor.keyboard.input;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.ui.HandWriteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class HandwriteInputTest {
    /** A stroke drawn on the handwriting pad goes to the recognizer; its candidates come back and the chosen one is committed. */
    @Test
    public void strokeIsRecognizedAndCommitted() {
        EngineKeyboard k = new EngineKeyboard();
        k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, 9216, null);
        HandWriteView pad = find(k.keyboard.getWindow().getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // Coordinates are in the pad's own space: the stroke runs from (20,100) to (220,104),
        // rising only 4 pixels over 200.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 102, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 220, 104, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 220, 104, 0));
        // Runs anything the pad posted with a delay of up to three seconds after the stroke ended;
        // settle afterwards drains what that queued on the worker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        k.settle();
        assertTrue(k.candidates().toString(), k.candidates().contains("一"));
        k.pick(k.candidates().indexOf("一"));
        assertEquals("一", k.text());
    }

    /**
     * Returns null when the window holds no HandWriteView, and the test would then fail on its
     * first dispatch.
     */
    private static HandWriteView find(View v) {
        if (v instanceof HandWriteView) {
            return (HandWriteView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                HandWriteView c = find(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }
}
