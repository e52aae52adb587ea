package com.nordelor.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.nordelor.keyboard.input.EngineKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job (issue 4): the ?123 key opens the symbols keyboard, whose keys type symbols; a number field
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
        assertTrue(k.keys().toString(), k.keys().contains((int) '5') && !k.keys().contains((int) 'q'));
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
}
