package com.nordelor.keyboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelor.keyboard.CoolKeyboardApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Letters typed on the English QWERTY keyboard compose a word with suggestions in
 * the candidate bar, and space commits it to the editor; a comma typed next goes before that space; words are
 * typed and suggested again after a switch of layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class LatinTypingTest {

    @Test
    public void typedWordIsSuggestedAndCommittedBySpace() {
        EngineKeyboard k = new EngineKeyboard();
        k.type("hello");
        assertTrue(k.candidates().toString(), k.candidates().contains("hello"));
        k.key(' ', -1);
        assertEquals("hello ", k.text());
        // in a text field the space after a word is the keyboard's own, and a comma takes its place before it
        k.key(',', -1);
        assertEquals("hello, ", k.text());

        // After a switch of layout in the picker, to the 9-key pad and back, typed words are suggested again.
        k.show();
        k.pickLayout("T9");
        k.pickLayout("QWERTY");
        k.type("world");
        assertEquals("hello, world", k.text());
        assertTrue(k.candidates().toString(), k.candidates().contains("world"));
    }
}
