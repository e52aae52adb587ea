/*
 * Exercises the Latin-language options page against a running EngineKeyboard by typing the same
 * keys before and after toggling options and comparing the text and candidates the keyboard
 * produces. A dictionary file holding "world" and "ok" is written where the English dictionary is
 * looked up, so "wrold" has a correction. After the auto-correct and double-space clicks, the
 * second typing must come out literally, and after the suggestions click, "wo" must bring no
 * candidates. Last, the left-column editor is opened from the page, a symbol is added on its first
 * tab, and it must be the last of the keyboard's assist symbols.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.preferences.view.CustomizeLeftColumnSymbolView;
import com.nordelor.keyboard.preferences.view.SymbolPagerAdapter;
import com.nordelor.keyboard.storeplugin.data.SoundStorePaths;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Latin options page: auto-correct, double-space period, suggestions and the left symbol column, as the running keyboard sees them. */
@RunWith(RobolectricTestRunner.class)
public class LatinOptionsTest {

    @Test
    public void latinOptionsReachTheRunningKeyboard() throws Exception {
        // English's dictionary, where its download puts it; it holds "world"
        File dict = new File(SoundStorePaths.Dirs.PRIMARY_DICT_DIR, "CoolDict_en.mp3");
        dict.getParentFile().mkdirs();
        // The file holds newline-separated plain words, whatever its extension suggests.
        Files.write(dict.toPath(), "world\nok\n".getBytes("UTF-8"));
        EngineKeyboard k = new EngineKeyboard();
        // auto-correct and the double-space period are on at first; the keys are tapped as the user does
        tap(k, "wrold ok  ");
        // Traced: "wrold" is corrected to "world" when the space follows it, then "ok" and two
        // spaces become "ok. ", giving "world ok. ".
        assertEquals("world ok. ", k.text());

        KeyboardSettingForeignLanguageActivity page =
                Robolectric.buildActivity(KeyboardSettingForeignLanguageActivity.class).setup().get();
        page.findViewById(R.id.setting_morelanguage_doubleengine).performClick();
        page.findViewById(R.id.setting_morelanguage_doublespace).performClick();
        tap(k, "wrold ok  ");
        // The second typing is appended to the first: "wrold" stays as typed and both spaces stay,
        // so the text grows by exactly the keys tapped.
        assertEquals("world ok. wrold ok  ", k.text());
        page.findViewById(R.id.setting_foreignlanguage_showsuggest).performClick();
        k.type("wo");
        // The candidate list is the failure message, so a failure shows what was still suggested.
        assertTrue(k.candidates().toString(), k.candidates().isEmpty());

        page.findViewById(R.id.setting_morelanguage_defineleftcolumn).performClick();
        // 300 ms of looper time lets a delayed launch happen before the intent is read from the
        // keyboard's application.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(k.app).getNextStartedActivity();
        KeyboardSettingCustomizeLeftColumnActivity column =
                Robolectric.buildActivity(KeyboardSettingCustomizeLeftColumnActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        column.findViewById(R.id.action_bar_add).performClick();
        SymbolPagerAdapter pages = (SymbolPagerAdapter) ((ViewPager) column.findViewById(R.id.customize_left_column_pager)).getAdapter();
        // Index 0 of the adapter's views list is taken as the Latin tab; the add below goes to
        // whichever view is first.
        CustomizeLeftColumnSymbolView latin = pages.views.get(0);
        ((EditText) latin.findViewById(R.id.customize_left_column_input)).setText("§");
        latin.findViewById(R.id.customize_left_column_add_confirm).performClick();
        ShadowLooper.idleMainLooper();

        // A new symbol is expected at the end of the list, so only the last element is checked.
        List<?> symbols = k.keyboard.getSettings().getAssistSymbols();
        assertEquals("§", ((com.nordelor.keyboard.InputMethod.InputMethod.AssistSymbol) symbols.get(symbols.size() - 1)).symbol);
    }

    /**
     * Sends one tap per character, spaces included, so a double space reaches the keyboard as two
     * separate taps.
     */
    private static void tap(EngineKeyboard k, String keys) {
        for (char c : keys.toCharArray()) {
            k.tap(c);
        }
    }
}
