package com.nordelor.keyboard.input;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ChineseLayoutsTest {
    /** Each Chinese layout KeyboardTypeManager registers reaches the handler written for it, which commits what is chosen. */
    @Test
    public void eachLayoutReachesItsHandlerAndCommits() {
        Object[][] layouts = {
                {8704, CandidateSession.class, "1"},        // itubihua (stroke)
                {13056, CnComposer.class, "g"},             // qwertywubi
                {13824, StrokeInput.class, "a"},            // qwertycangjie
                {13568, EnglishInputHandler.class, "a"},    // qwertysucheng
                {14336, ZhuyinInputHandler.class, "j"},     // qwertyzhuyin
                {9984, DirectCandidateSession.class, "1"},  // itujiandanbihua (6-key stroke)
        };
        EngineKeyboard k = new EngineKeyboard();
        for (Object[] layout : layouts) {
            k.field.setText("");
            k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, (Integer) layout[0], null);
            assertEquals(layout[0].toString(), layout[1], k.keyboard.getKeyboardManager().getInputHandler().getClass());
            k.type((String) layout[2]);
            assertFalse(layout[0] + " no candidates", k.candidates().isEmpty());
            k.pick(0);
            assertTrue(layout[0] + " committed nothing", k.text().length() > 0);
        }
    }
}
