package com.nordelor.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lezhuan.luckykeyboard.R;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.ui.frame.Key2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A finger on a key shows the key's preview; held down, a key with more keys opens them and the
 * one the finger is lifted on is typed; on the compact 9-key pad with ring input on, the ring of the key's letters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class KeyPopupsTest {

    @Test
    public void previewMoreKeysAndRing() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        MainKeyboardView view = k.view(MainKeyboardView.class);

        // A finger on 'q' shows its preview; lifted, 'q' is typed.
        Key2 q = key(view, 'q');
        touch(view, MotionEvent.ACTION_DOWN, q, 0);
        KeyPreviewView preview = find(view.getRootView(), KeyPreviewView.class);
        assertTrue(preview.isShown());
        assertEquals("q", preview.getText().toString());
        touch(view, MotionEvent.ACTION_UP, q, 0);
        k.settle();
        assertEquals("q", k.text());

        // Held down, 'e' opens its more keys; the one under the finger is typed when it is lifted.
        Key2 e = key(view, 'e');
        touch(view, MotionEvent.ACTION_DOWN, e, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MoreKeysKeyboardView more = find(view.getRootView(), MoreKeysKeyboardView.class);
        assertTrue(more.isShown());
        StringBuilder labels = new StringBuilder();
        for (Key2 m : more.getKeyboard().getKeys()) {
            labels.append(m.label);
        }
        assertEquals("èéêë", labels.toString());
        touch(view, MotionEvent.ACTION_UP, e, 0);
        k.settle();
        assertEquals("qè", k.text());

        // With ring input on, a letter key of the 9-key pad held down opens the ring of its letters; the
        // finger slid towards one of them types it.
        AppPreferences.getInstance().setBooleanSafe("RingInput", true);
        k.pickLayout("T9");
        k.settle();
        MainKeyboardView pad = k.keyboard.getWindow().getWindow().getDecorView().findViewById(R.id.itu_input_view);
        Key2 abc = key(pad, '2');
        touch(pad, MotionEvent.ACTION_DOWN, abc, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(find(pad.getRootView(), MoreCircleEffectView.class).isShowingInParent());
        touch(pad, MotionEvent.ACTION_MOVE, abc, -40);
        touch(pad, MotionEvent.ACTION_UP, abc, -40);
        k.settle();
        assertEquals(3, k.text().length());
        assertTrue(k.text(), "abc".indexOf(k.text().charAt(2)) >= 0);
    }

    private static Key2 key(MainKeyboardView view, int code) {
        for (Key2 key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** A finger event at the key's centre, dy pixels below it. */
    private static void touch(View view, int action, Key2 key, int dy) {
        float x = key.x + key.width / 2f + view.getPaddingLeft();
        float y = key.y + key.height / 2f + view.getPaddingTop() + dy;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
