package com.nordelor.keyboard.keyboardmanage.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import com.facilems.FtInput.FtKeymap;
import com.lezhuan.luckykeyboard.R;
import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateRootView;
import com.nordelor.keyboard.keyboardmanage.viewmanage.GreetingsSelector;
import com.nordelor.keyboard.keyboardmanage.viewmanage.LanguageSelector;
import com.nordelor.keyboard.store.LocalAppDetailActivity;
import com.nordelor.keyboard.ui.CandidateTableContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import java.util.Locale;

/**
 * The composing text is shown in the editor or, as the setting says, in the
 * keyboard's popup; the candidate bar's more button opens the candidate table, and a candidate
 * tapped there is committed; each of the bar's buttons does its job.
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

    /** Each button of the candidate bar, tapped, does its job. */
    @Test
    public void barButtonsDoTheirJobs() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        k.pickLayout("QWERTY");
        k.layout();
        KeyboardManager manager = k.keyboard.getKeyboardManager();
        CandidateRootView bar = k.view(CandidateRootView.class);

        // The centre names the language; tapped, the language picker.
        Button centre = bar.findViewById(R.id.topmenu_center_btn);
        assertEquals("English", centre.getText().toString());
        tap(k, centre);
        assertTrue(k.view(LanguageSelector.class).isShown());
        assertEquals("English", ((TextView) k.view(LanguageSelector.class).findViewById(R.id.languageString)).getText().toString());
        k.pickLayout("QWERTY");
        k.layout();

        // The logo: the top menu.
        tap(k, bar.findViewById(R.id.topmenu_logo_btn));
        assertTrue(manager.isPopupShowing());
        tap(k, bar.findViewById(R.id.topmenu_logo_btn));

        // The left quick entry as installed: the store's themes.
        View left = bar.findViewById(R.id.topmenu_left_btn);
        tap(k, left);
        Intent themes = shadowOf(k.app).getNextStartedActivity();
        assertEquals(LocalAppDetailActivity.class.getName(), themes.getComponent().getClassName());

        // Held, the left button lists the entries: the finger slid onto the second (the edit panel) and lifted saves
        // it for the button, whose tap then opens the edit panel.
        k.touch(MotionEvent.ACTION_DOWN, left, 300);
        int[] xy = new int[2];
        left.getLocationInWindow(xy);
        k.touch(MotionEvent.ACTION_MOVE, xy[0] + left.getWidth() / 2, xy[1] + left.getHeight() * 3 / 2, 50);
        k.touch(MotionEvent.ACTION_UP, xy[0] + left.getWidth() / 2, xy[1] + left.getHeight() * 3 / 2, 50);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(k.app).getInt("key_left_quickentery_new", -1));
        tap(k, left);
        assertTrue(manager.isEditing());

        // The greetings (the top menu's item) bring their bar over the candidate bar; its back button closes both.
        manager.showGreetings();
        k.layout();
        View back = bar.findViewById(R.id.greetings_back_btn);
        tap(k, back);
        assertNull(k.view(GreetingsSelector.class));
        assertFalse(back.isShown());
        // A button no view of the app shows, the message centre: its tip gives its place back to the menu items.
        View messages = bar.findViewById(R.id.topmenu_content_message_center);
        messages.setVisibility(View.VISIBLE);
        bar.findViewById(R.id.topmenu_content_menu_items).setVisibility(View.GONE);
        bar.onClick(bar.findViewById(R.id.topmenu_message_center_tip));
        // its leaving animation run to the end, as the next frames do
        messages.getAnimation().getTransformation(0, new Transformation());
        messages.getAnimation().getTransformation(1000, new Transformation());
        k.settle();
        assertEquals(View.GONE, messages.getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.topmenu_content_menu_items).getVisibility());

        // The hide button asks the system to hide the keyboard, which then hides its window.
        InputMethodPrivilegedOperations system = ReflectionHelpers.getField(k.keyboard, "mPrivOps");
        system.set((IInputMethodPrivilegedOperations) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    if (method.getName().equals("hideMySoftInput")) {
                        k.keyboard.hideWindow();
                        ((AndroidFuture<?>) args[3]).complete(null);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        tap(k, bar.findViewById(R.id.topmenu_hidekeyboard_btn));
        assertFalse(k.keyboard.isInputViewShown());

        // Shown again, the right quick entry as installed: the face panel.
        k.show();
        tap(k, bar.findViewById(R.id.topmenu_right_btn));
        assertTrue(manager.isFacePanelOpen());
        // Closed again (the top menu's face item): nothing of the panel stays over the bar, whose logo works.
        manager.toggleKeyboard();
        tap(k, bar.findViewById(R.id.topmenu_logo_btn));
        assertTrue(manager.isPopupShowing());
    }

    /** A finger's tap on a view of the keyboard's window. */
    private static void tap(EngineKeyboard k, View v) {
        k.touch(MotionEvent.ACTION_DOWN, v, 50);
        k.touch(MotionEvent.ACTION_UP, v, 50);
        k.layout();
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
