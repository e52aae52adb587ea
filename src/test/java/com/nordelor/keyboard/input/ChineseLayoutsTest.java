package com.nordelor.keyboard.input;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.facilems.FtInput.FtKeymap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ChineseLayoutsTest {
    /** Each Chinese layout KeyboardTypeManager registers reaches the handler written for it, which commits what is chosen. */
    @Test
    public void eachLayoutReachesItsHandlerAndCommits() {
        Object[][] layouts = {
                // mode, handler, key, the symbol of its key map (0: a key without one, taken verbatim)
                {8704, CandidateSession.class, '1', 0},          // itubihua (stroke), a digit
                {13056, CnComposer.class, 'g', (int) 'g'},             // qwertywubi
                {13824, StrokeInput.class, 'a', (int) '日'},           // qwertycangjie
                {13568, EnglishInputHandler.class, 'a', (int) '日'},   // qwertysucheng
                {14336, ZhuyinInputHandler.class, 'j', (int) 'ㄨ'},    // qwertyzhuyin
                {9984, DirectCandidateSession.class, '1', (int) '一'}, // itujiandanbihua (6-key stroke)
        };
        EngineKeyboard k = new EngineKeyboard();
        for (Object[] layout : layouts) {
            int symbol = (Integer) layout[3];
            k.field.setText("");
            k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, (Integer) layout[0],
                    symbol == 0 ? null : new FtKeymap[]{new FtKeymap(0xE000, new int[]{symbol}, 1)});
            assertEquals(layout[0].toString(), layout[1], k.keyboard.getKeyboardManager().getInputHandler().getClass());
            k.key((Character) layout[2], symbol == 0 ? -1 : 0xE000);
            List<String> candidates = k.candidates();
            assertFalse(layout[0] + " no candidates", candidates.isEmpty());
            k.pick(0);
            assertEquals(layout[0].toString(), candidates.get(0), k.text());
        }
    }
}
