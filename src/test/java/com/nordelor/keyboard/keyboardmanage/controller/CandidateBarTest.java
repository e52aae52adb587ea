package com.nordelor.keyboard.keyboardmanage.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facilems.FtInput.FtKeymap;
import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.ui.CandidateTableContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * Job (issue 4): the composing text is shown in the editor or, as the setting says, in the
 * keyboard's popup; the candidate bar's more button opens the candidate table, and a candidate
 * tapped there is committed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class CandidateBarTest {

    @Test
    public void composingInlineOrInPopup() {
        EngineKeyboard k = new EngineKeyboard();
        k.showWindow();
        k.language("ko", Locale.KOREAN, 61, 12288, null);
        k.type("ㅎㅏㄴ");
        assertEquals("한", k.text());                     // in the input box (the default)
        k.pick(0);

        k.field.setText("");
        PreferenceManager.getDefaultSharedPreferences(k.app).edit().putString("ComposingLocation", "显示在键盘上").commit();
        k.type("ㅎㅏㄴ");
        TextView popup = (TextView) k.keyboard.getKeyboardManager().getComposingViewController().getComposingPopup().getContentView();
        assertTrue(k.keyboard.getKeyboardManager().getComposingViewController().getComposingPopup().isShowing());
        assertEquals("한", popup.getText().toString());
        assertEquals("", k.text());
    }

    @Test
    public void candidateTableCommitsTheTappedCandidate() {
        EngineKeyboard k = new EngineKeyboard();
        View window = k.showWindow();
        FtKeymap[] keys = {new FtKeymap(0xE000, new int[]{'m', 'n', 'o'}, 3), new FtKeymap(0xE001, new int[]{'g', 'h', 'i'}, 3)};
        k.language("zh_cn", Locale.SIMPLIFIED_CHINESE, 1, 8448, keys);
        k.key('6', 0xE000);
        k.key('4', 0xE001);
        View more = window.findViewById(R.id.candidate_right);
        long t = SystemClock.uptimeMillis();
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        k.settle();
        CandidateTableContainer table = k.keyboard.getKeyboardManager().getComposingViewController().getCandidateRootView().getTableContainer();
        assertTrue(table.isShowing());
        View ni = find(table, "ni");
        ni.performClick();
        k.settle();
        assertEquals("ni", k.text());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
