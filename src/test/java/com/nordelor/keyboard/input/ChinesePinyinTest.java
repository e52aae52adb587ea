package com.nordelor.keyboard.input;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facilems.FtInput.FtKeymap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    /**
     * QWERTY pinyin: delete takes the character before the cursor when nothing is composed and the last letter while
     * composing; space commits the first candidate, enter the letters as typed.
     */
    @Test
    public void deleteSpaceAndEnterOnQwertyPinyin() {
        EngineKeyboard k = new EngineKeyboard();
        // The field in an app's focused window, which the delete key's event reaches.
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        app.get().setContentView(k.field);
        app.windowFocusChanged(true);
        k.field.requestFocus();
        k.field.setText("ab");
        k.field.setSelection(2);
        k.show();
        k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, 12544, null);
        k.tap(-5);
        assertEquals("a", k.text());

        k.tap('n');
        k.tap('i');
        k.tap(-5);
        assertEquals("[n]", k.candidates().toString());
        k.tap('i');
        k.tap(32);
        assertEquals("ani", k.text());
        k.tap('n');
        k.tap('i');
        k.tap(10);
        assertEquals("anini", k.text());
        // Right after a commit, one delete takes one character.
        k.tap('n');
        k.tap('i');
        k.pick(k.candidates().indexOf("ni"));
        assertEquals("aninini", k.text());
        k.tap(-5);
        assertEquals("aninin", k.text());
    }
}
