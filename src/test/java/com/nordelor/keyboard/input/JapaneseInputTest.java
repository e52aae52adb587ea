package com.nordelor.keyboard.input;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelor.keyboard.test.hittest.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class JapaneseInputTest {
    /** Kana keys compose a reading, its conversions are offered, the chosen one is committed and stored in the user dictionary. */
    @Test
    public void kanaConvertCommitAndUserDictionary() {
        EngineKeyboard k = new EngineKeyboard();
        k.language("ja", Locale.JAPANESE, 53, 8192, null);
        k.type("かな");
        int katakana = k.candidates().indexOf("カナ");
        assertTrue(k.candidates().toString(), k.candidates().contains("かな") && katakana >= 0);
        k.pick(katakana);
        assertEquals("カナ", k.text());
        String udb = FileUtils.readFile(new File(k.app.getFilesDir(), "ja_udb.txt").getAbsolutePath());
        assertTrue(udb, udb.contains("カナ\tかな\t0"));
    }

    /** On the QWERTY layout, right after the Latin keyboard the app starts on, romaji compose kana. */
    @Test
    public void romajiOnQwertyAfterLatin() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        k.language("ja", Locale.JAPANESE, 53, 12288, null);
        k.type("ka");
        assertEquals("か", k.candidates().get(0));
        k.tap(10);
        k.type("nihongo");
        assertEquals("にほんご", k.candidates().get(0));
    }
}
