package com.nordelor.keyboard.input;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facilems.FtInput.FtKeymap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ChinesePinyinTest {
    /** 9-key pinyin: the keys' spellings are offered, the chosen one is committed. */
    @Test
    public void ituPinyinOffersSpellingsAndCommitsTheChosenOne() {
        EngineKeyboard k = new EngineKeyboard();
        FtKeymap[] keys = {new FtKeymap(0xE000, new int[]{'m', 'n', 'o'}, 3), new FtKeymap(0xE001, new int[]{'g', 'h', 'i'}, 3)};
        k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, 8448, keys);
        k.key('6', 0xE000);
        k.key('4', 0xE001);
        List<String> candidates = k.candidates();
        assertTrue(candidates.toString(), candidates.contains("ni"));
        k.pick(candidates.indexOf("ni"));
        assertEquals("ni", k.text());
    }
}
