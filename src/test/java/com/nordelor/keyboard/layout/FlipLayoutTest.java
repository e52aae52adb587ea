package com.nordelor.keyboard.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.input.EngineKeyboard;

import org.junit.Test;
import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Choosing the 9-key (T9) layout in the keyboard's layout picker flips the keyboard to the 9-key
 * view and saves the choice; a hardware letter passes CoolKeyboard.onKeyDown/onKeyUp on to the field, back is taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class FlipLayoutTest {

    @Test
    public void pickingT9FlipsToTheNineKeyViewAndHardwareKeysPassThroughTheKeyboard() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        ViewSwitcher flipper = k.keyboard.getWindow().getWindow().getDecorView().findViewById(R.id.keyboard_flipper);
        assertEquals(R.id.main_keyboard_layout, flipper.getCurrentView().getId());

        k.pickLayout("T9");
        k.settle();
        assertEquals(R.id.itu_keyboard_layout, flipper.getCurrentView().getId());
        // The pad layout setting of the orientation (KeyboardSettingPadSetActivity's "PadPortraitScreen"): T9 is
        // English's fourth layout (LayoutNames.englishLayouts), English the language of a fresh install.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(k.app).getString("PadPortraitScreen", null));

        // As the system does: a key the input method does not take goes on to the focused field.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_H);
        if (!k.keyboard.onKeyDown(KeyEvent.KEYCODE_H, down)) {
            k.field.dispatchKeyEvent(down);
        }
        if (!k.keyboard.onKeyUp(KeyEvent.KEYCODE_H, up)) {
            k.field.dispatchKeyEvent(up);
        }
        assertEquals("h", k.text());
        assertTrue(k.keyboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** AZERTY from the picker shows its own keys (a z e r t y on the first row) and types them. */
    @Test
    public void pickingAzertyShowsItsKeysAndTypes() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        k.pickLayout("AZERTY");
        k.settle();
        assertEquals(Arrays.asList((int) 'a', (int) 'z', (int) 'e'), k.keys().subList(0, 3));
        k.tap('a');
        k.tap('z');
        k.tap('q');
        assertEquals("azq", k.text());
    }
}
