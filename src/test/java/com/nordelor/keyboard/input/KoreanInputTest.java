package com.nordelor.keyboard.input;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class KoreanInputTest {
    /** Jamo typed on the Korean keyboard combine into syllables; a finished syllable is committed. */
    @Test
    public void jamoCombineIntoSyllables() {
        EngineKeyboard k = new EngineKeyboard();
        k.language("ko", Locale.KOREAN, 61, 12288, null);
        k.type("ㅎㅏㄴㄱㅡㄹ");
        // "한" committed, "글" still composing, shown in the input box (the default ComposingLocation).
        assertEquals("한글", k.text());
        assertTrue(k.candidates().toString(), k.candidates().contains("글"));
    }
}
