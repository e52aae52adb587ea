package com.nordelor.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateRootView;
import com.nordelor.keyboard.ui.MainKeyboardView;
import com.nordelor.keyboard.ui.frame.Key2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 1 (issue 4): on a text field the keyboard's window shows its input view, with every row of keys inside the
 * key area, and the candidate bar above it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class KeyboardShownTest {

    @Test
    public void inputViewShowsKeysAndCandidateBar() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();

        assertTrue(k.keyboard.isInputViewShown());
        MainKeyboardView keys = k.view(MainKeyboardView.class);
        assertTrue(keys.isShown());
        List<Key2> all = keys.getKeyboard().getKeys();
        assertEquals("q", String.valueOf(all.get(0).label));
        Key2 last = all.get(all.size() - 1);
        int area = ((android.view.View) keys.getParent()).getHeight();
        assertTrue(last.y + last.height + " > " + area, last.y + last.height <= area);

        CandidateRootView bar = k.view(CandidateRootView.class);
        assertTrue(bar.isShown());
        assertTrue(bar.getHeight() > 0);
    }
}
