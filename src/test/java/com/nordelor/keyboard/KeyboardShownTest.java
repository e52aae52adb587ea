package com.nordelor.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;

import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateRootView;
import com.nordelor.keyboard.keyboardmanage.viewmanage.LanguageSelector;
import com.nordelor.keyboard.ui.MainKeyboardView;
import com.nordelor.keyboard.ui.frame.Key2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * On a text field the keyboard's window shows its input view, with every row of keys inside the
 * key area, and the candidate bar above it; a phone in portrait keeps the field's app above the keys (no fullscreen
 * extract editor), the candidate bar is there on every show, the language picker only on the first after install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class KeyboardShownTest {

    @Test
    public void inputViewShowsKeysAndCandidateBar() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();

        assertTrue(k.keyboard.isInputViewShown());
        assertFalse(k.keyboard.isFullscreenMode());
        assertFalse(k.keyboard.isExtractViewShown());
        assertTrue(k.view(LanguageSelector.class).isShown());
        MainKeyboardView keys = k.view(MainKeyboardView.class);
        assertTrue(keys.isShown());
        List<Key2> all = keys.getKeyboard().getKeys();
        assertEquals("q", String.valueOf(all.get(0).label));
        Key2 last = all.get(all.size() - 1);
        int area = ((View) keys.getParent()).getHeight();
        assertTrue(last.y + last.height + " > " + area, last.y + last.height <= area);
        // On the screen, the picker above the bar, the keys' bottom row is inside the window.
        DisplayMetrics screen = k.app.getResources().getDisplayMetrics();
        View window = k.keyboard.getWindow().getWindow().getDecorView();
        window.measure(MeasureSpec.makeMeasureSpec(screen.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screen.heightPixels, MeasureSpec.EXACTLY));
        window.layout(0, 0, screen.widthPixels, screen.heightPixels);
        int[] at = new int[2];
        keys.getLocationInWindow(at);
        assertTrue(at[1] + last.y + last.height <= screen.heightPixels);

        CandidateRootView bar = k.view(CandidateRootView.class);
        assertTrue(bar.isShown());
        assertTrue(bar.getHeight() > 0);
        k.pickLayout("QWERTY");

        // Hidden and shown again, twice, then on another field: the bar each time, the picker no more.
        for (int i = 0; i < 2; i++) {
            k.keyboard.hideWindow();
            k.show();
            assertBarWithoutPicker(k, bar);
        }
        k.field(InputType.TYPE_CLASS_TEXT);
        k.layout();
        assertBarWithoutPicker(k, bar);
    }

    private static void assertBarWithoutPicker(EngineKeyboard k, CandidateRootView bar) {
        assertTrue(bar.isShown());
        assertTrue(bar.getHeight() > 0);
        assertNull(k.view(LanguageSelector.class));
    }
}
