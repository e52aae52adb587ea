/*
 * Checks that the height popup's done saves a portrait height scale that the running keyboard then
 * reads, and that a later drag closed by an outside tap leaves that saved value alone. A plain
 * activity supplies the decor view the popups are shown over, and each popup is inflated from its
 * layout and given a KeyboardPreview. The drag helper sends touch events to the arrow with the
 * same local and raw Y. Last, the font size popup's seek bar is set to 80, and after done the
 * settings helper reads 80 back.
 */
package com.nordelor.keyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.AppPreferences;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.preferences.KeyboardPreview;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.theme.KeyboardDimens;
import com.nordelor.keyboard.theme.ThemeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The keyboard height dialog, dragged taller and done, saves the height that the running keyboard
 * then reads; the candidate font size dialog's size, done, is the one the keyboard reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ResizeDialogsTest {

    @Test
    public void heightAndFontSizeAreSavedAndReadBack() {
        EngineKeyboard k = new EngineKeyboard();
        // A started, visible activity gives a window whose decor view anchors the popups.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View parent = screen.getWindow().getDecorView();

        KeyboardResizePopupViewGroup height = (KeyboardResizePopupViewGroup) LayoutInflater.from(screen)
                .inflate(R.layout.keyboard_resize_popup, null);
        // The current portrait height is the starting height given to the popup, and is reused for
        // the font popup.
        int before = ThemeLayout.getHeightForOrientation(screen, Configuration.ORIENTATION_PORTRAIT);
        height.showPopup(parent, 0, before, 800, Configuration.ORIENTATION_PORTRAIT, new KeyboardPreview(screen));
        View arrow = height.findViewById(R.id.arrow);
        // A drag from Y 400 up to 370 moves the arrow 30 pixels up, which makes the keyboard
        // taller.
        drag(arrow, MotionEvent.ACTION_DOWN, 400);
        drag(arrow, MotionEvent.ACTION_MOVE, 370);
        drag(arrow, MotionEvent.ACTION_UP, 370);
        height.findViewById(R.id.done).performClick();
        k.settle();
        // A saved value above 1 shows the height grew past its default; the same value in
        // KeyboardDimens.heightScale shows the running keyboard took it up after settle.
        float saved = AppPreferences.getInstance().getFloatOrDefault("PortraitKeyboardheightPercent", 0f);
        assertTrue(String.valueOf(saved), saved > 1f);
        assertEquals(saved, KeyboardDimens.heightScale, 0.0001f);

        // Opened again, dragged, and closed by a tap outside it without done: the height done saved stays.
        height.showPopup(parent, 0, ThemeLayout.getHeightForOrientation(screen, Configuration.ORIENTATION_PORTRAIT), 800,
                Configuration.ORIENTATION_PORTRAIT, new KeyboardPreview(screen));
        drag(arrow, MotionEvent.ACTION_DOWN, 400);
        drag(arrow, MotionEvent.ACTION_MOVE, 410);
        drag(arrow, MotionEvent.ACTION_MOVE, 2000);                        // down to the smallest height: the lower arrow's limit look
        drag(arrow, MotionEvent.ACTION_UP, 410);
        long t = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE on the popup's root stands for a tap outside it, which closes it without
        // going through done.
        height.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 10, 10, 0));
        k.settle();
        assertFalse(height.isShowing());
        // The dragged height was never confirmed with done, so the value saved by the first done
        // remains.
        assertEquals(saved, AppPreferences.getInstance().getFloatOrDefault("PortraitKeyboardheightPercent", 0f), 0.0001f);

        FontResizePopupView font = (FontResizePopupView) LayoutInflater.from(screen)
                .inflate(R.layout.font_resize_popup, null);
        // Shown over the same parent, with the starting height given both as height and as the
        // value after the 800.
        font.show(parent, 0, before, 800, before, new KeyboardPreview(screen));
        ((SeekBar) font.findViewById(R.id.seekbar_progressbar)).setProgress(80);
        font.findViewById(R.id.done).performClick();
        // The seek bar's progress of 80 is saved as a font size percent of 80.
        assertEquals(80, PreferenceHelper.getFrontSizePercent(screen));
    }

    private static void drag(View arrow, int action, float rawY) {
        long t = SystemClock.uptimeMillis();
        // obtain places the event at (10, rawY), and setLocation sets that same point again before
        // it is sent to the arrow.
        MotionEvent event = MotionEvent.obtain(t, t, action, 10, rawY, 0);
        event.setLocation(10, rawY);
        arrow.dispatchTouchEvent(event);
    }
}
