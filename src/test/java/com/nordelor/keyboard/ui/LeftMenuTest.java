/*
 * Checks the left column of the 9-key layout: its default Latin symbols, a customized list saved
 * from the settings activity while the keyboard runs, a tap that commits a symbol, and the
 * full-width Chinese symbols after a switch to Simplified Chinese. Helpers lay out the keyboard
 * window at a fixed 480 by 800 before every read, so the ListView has built its rows. Labels are
 * read from the left_menu_btn in each row the list creates.
 */
package com.nordelor.keyboard.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.facilems.FtInput.FtKeymap;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.InputMethod.InputMethod;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.preferences.KeyboardSettingCustomizeLeftColumnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The ITU left menu: on the 9-key layout the left column lists the quick symbols (the Latin column,
 * as customized in the settings while the keyboard runs; the Chinese column on 9-key pinyin), a tapped one is committed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class LeftMenuTest {

    @Test
    public void nineKeyLeftMenuListsTheQuickSymbolsAndCommitsTheTappedOne() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        k.pickLayout("T9");
        k.settle();
        // Only the first four rows are compared; the default column may hold more.
        assertEquals(Arrays.asList(",", ".", "?", "!"), labels(k).subList(0, 4));

        // The Latin column customized in the settings reaches the running keyboard.
        List<InputMethod.AssistSymbol> symbols = new ArrayList<>();
        for (String s : new String[]{"§", "©"}) {
            symbols.add(new InputMethod.AssistSymbol(s, s));
        }
        // setup runs the activity's lifecycle before saveSymbols, and column 0 is the Latin one
        // that the 9-key Latin layout shows.
        Robolectric.buildActivity(KeyboardSettingCustomizeLeftColumnActivity.class).setup().get().saveSymbols(0, symbols);
        k.settle();
        // With two symbols saved the list still shows four rows; the two rows without a symbol
        // have empty labels.
        assertEquals(Arrays.asList("§", "©", "", ""), labels(k));

        // Row 1 holds "©", the second saved symbol.
        Button tapped = button(k, 1);
        long t = SystemClock.uptimeMillis();
        // A real touch down and up 50 ms apart at (1, 1) inside the button, rather than
        // performClick, so the tap goes through the button's touch handling.
        tapped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tapped.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        k.settle();
        assertEquals("©", k.text());

        // 9-key pinyin: the Chinese column.
        FtKeymap[] keys = {new FtKeymap(0xE000, new int[]{'m', 'n', 'o'}, 3)};
        // Switches the engine to Simplified Chinese with a one-entry key map; the left column then
        // shows the Chinese symbols.
        k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, 8448, keys);
        assertEquals(Arrays.asList("，", "。", "？", "！"), labels(k).subList(0, 4));
    }

    private static ListView list(EngineKeyboard k) {
        View root = k.keyboard.getWindow().getWindow().getDecorView();
        // A ListView creates child rows only when laid out, so the decor is measured and laid out
        // at exactly 480 by 800 before each lookup.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root.findViewById(R.id.itu_leftmenu);
    }

    private static Button button(EngineKeyboard k, int row) {
        return list(k).getChildAt(row).findViewById(R.id.left_menu_btn);
    }

    /** The labels of the rows the left menu shows. */
    private static List<String> labels(EngineKeyboard k) {
        ListView list = list(k);
        List<String> out = new ArrayList<>();
        // getChildCount counts only the rows the list has created; rows without a left_menu_btn
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            Button b = list.getChildAt(i).findViewById(R.id.left_menu_btn);
            if (b != null) {
                out.add(String.valueOf(b.getText()));
            }
        }
        return out;
    }
}
