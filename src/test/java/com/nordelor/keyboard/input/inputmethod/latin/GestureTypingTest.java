package com.nordelor.keyboard.input.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.EngineKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A finger swiped over the letters of a known word commits that word. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class GestureTypingTest {

    @Test
    public void swipedWordIsCommitted() {
        EngineKeyboard k = new EngineKeyboard();
        // Typed once, so the keyboard knows the word (there is no built-in dictionary).
        k.type("hello ");
        k.swipe("helo");
        assertEquals("hello hello", k.text().trim());
    }
}
