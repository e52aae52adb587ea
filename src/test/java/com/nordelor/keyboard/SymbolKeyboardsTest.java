/*
 * Types through the keyboard test engine: tap presses the key with the given code, field switches
 * the input type, which selects the layout, and text reads what reached the field. The first test
 * covers the symbols, digit and phone layouts on one engine, clearing the field between them. The
 * second builds raw multi-touch events at key centres and feeds them to the keyboard view.
 */
package com.nordelor.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;

import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.ui.MainKeyboardView;
import com.nordelor.keyboard.ui.frame.Key2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ?123 key opens the symbols keyboard, whose keys type symbols; a number field
 * opens the digit pad, and a phone field the phone pad with its * and # keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class SymbolKeyboardsTest {

    @Test
    public void symbolDigitAndPhoneKeyboardsType() {
        EngineKeyboard k = new EngineKeyboard();
        k.tap(-2);
        k.tap('@');
        k.tap('#');
        assertEquals("@#", k.text());

        k.field(InputType.TYPE_CLASS_NUMBER);
        // The number field's layout must contain a 5 key and no q key; the list of key codes
        // becomes the failure message.
        assertTrue(k.keys().toString(), k.keys().contains((int) '5') && !k.keys().contains((int) 'q'));
        // Cleared so the comparison sees only the digits typed after the switch.
        k.field.setText("");
        k.tap('4');
        k.tap('2');
        assertEquals("42", k.text());

        k.field(InputType.TYPE_CLASS_PHONE);
        k.field.setText("");
        // The digit pad's key goes back to the letters, whose ?123 key gives the phone pad there.
        k.tap(-2);
        k.tap(-2);
        k.tap('*');
        k.tap('1');
        k.tap('#');
        assertEquals("*1#", k.text());
    }

    /** Two fingers rolled over two symbol keys, the second down before the first is up, type both. */
    @Test
    public void rolledOverKeysBothType() {
        EngineKeyboard k = new EngineKeyboard();
        k.tap(-2);
        MainKeyboardView view = k.view(MainKeyboardView.class);
        // Both touch points are key centres in the view's own coordinates, computed by centre.
        float[] at = centre(view, '@');
        float[] hash = centre(view, '#');
        long t = SystemClock.uptimeMillis();
        // Order of events: a first finger goes down on @, a second goes down on # 30 ms later with
        // pointer index 1 encoded in the action, the first lifts at 60 ms while both are still
        // reported, and the remaining finger, id 1, lifts at 90 ms; the text must read @ then #.
        view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 0, at));
        view.dispatchTouchEvent(event(t, t + 30, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, at, hash));
        view.dispatchTouchEvent(event(t, t + 60, MotionEvent.ACTION_POINTER_UP, 0, at, hash));
        view.dispatchTouchEvent(event(t, t + 90, MotionEvent.ACTION_UP, 1, hash));
        k.settle();
        assertEquals("@#", k.text());
    }

    private static float[] centre(MainKeyboardView view, int code) {
        for (Key2 key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Adds the view's padding to the key's centre to map it into view coordinates: a
                // key at x 0 and width 100 with left padding 8 gives x 58.
                return new float[] {key.x + key.width / 2f + view.getPaddingLeft(), key.y + key.height / 2f + view.getPaddingTop()};
            }
        }
        // Fails the test when no key's first code matches.
        throw new AssertionError("no key " + code);
    }

    /**
     * Each finger array holds x and y, and pointer ids run consecutively from firstId, so the
     * final single-finger up passes 1 to keep the second finger's id.
     */
    private static MotionEvent event(long down, long time, int action, int firstId, float[]... fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
        }
        // Meta and button state are 0, both precisions are 1, and device id, edge flags, source
        // and flags are all 0.
        return MotionEvent.obtain(down, time, action, fingers.length, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
