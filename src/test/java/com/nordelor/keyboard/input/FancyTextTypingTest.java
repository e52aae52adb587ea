package com.nordelor.keyboard.input;

import static org.junit.Assert.assertEquals;

import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * With fancy text switched on and a style chosen (as the fancy-text settings screen saves them),
 * a word typed on the keyboard is committed in that style.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class FancyTextTypingTest {

    @Test
    public void typedWordIsCommittedInTheChosenStyle() {
        EngineKeyboard k = new EngineKeyboard();
        AppPreferences.getInstance().setBooleanSafe("StartFantasyText", true);
        AppPreferences.getInstance().setStringSafe("FantasyTextStyle", "2");
        k.settle();
        k.type("hello");
        k.key(' ', -1);
        assertEquals("ｈｅｌｌｏ ", k.text());
    }
}
