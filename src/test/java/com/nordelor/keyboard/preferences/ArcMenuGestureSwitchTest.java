/*
 * Builds a KeyboardSession whose minimal host supplies the application context, then walks from
 * the display settings page into its arc-menu and gesture-switch pages. Each step taps a row and
 * builds whatever activity that tap started. The second choice in the arc-menu orientation dialog
 * must store index 1 under SectorLeftOrRight. Tapping the gesture switch must turn the session's
 * swipe setting from on to off. open depends on tap and classOf, in that order: tap, read the
 * started intent, then build the page from it.
 */
package com.nordelor.keyboard.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.KeyboardHost;
import com.nordelor.keyboard.KeyboardSession;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardViewController;
import com.nordelor.keyboard.keyboardmanage.viewmanage.CandidateParent;
import com.nordelor.keyboard.ui.ResourceUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** From the display page: the arc menu's hand and the swipe layout switch, as the keyboard reads them. */
@RunWith(RobolectricTestRunner.class)
public class ArcMenuGestureSwitchTest {

    private KeyboardSession session;

    @Test
    public void arcMenuHandAndSwipeSwitchReachTheKeyboard() {
        final Application app = RuntimeEnvironment.getApplication();
        // Only getContext and isDestroyed return real values; the session, candidate parent and
        // controller getters return null.
        session = new KeyboardSession(new KeyboardHost() {
            public Context getContext() { return app; }
            public boolean isDestroyed() { return false; }
            public KeyboardSession getHost() { return null; }
            public CandidateParent getCandidateParent() { return null; }
            public KeyboardViewController getKeyboardController() { return null; }
        });
        Activity display = Robolectric.buildActivity(KeyboardSettingDisplayActivity.class).setup().get();

        // arc menu: the left hand
        Activity arcMenu = open(display, R.id.setting_display_arcmenu);
        tap(arcMenu, R.id.setting_display_arc_menu_orientation);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.desk_setting_dialog_singleormulti_list);
        // Child 1 of the dialog's list is the second choice, which the assertion reads back as
        // theme index 1.
        choices.getChildAt(1).performClick();
        assertEquals(1, ResourceUtils.getThemeIndex(app, "SectorLeftOrRight", R.array.SectorLeftOrRight_value,
                R.string.KEY_DEFAULT_SectorLeftOrRight));

        // swipe switch: on until the user turns it off
        assertTrue(session.getCurrentSettings().isEnableSwipe());
        Activity gesture = open(display, R.id.setting_display_gestureswitch);
        tap(gesture, R.id.setting_display_gestrue_switch);
        assertFalse(session.getCurrentSettings().isEnableSwipe());
    }

    private static Activity open(Activity from, int row) {
        tap(from, row);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The cast cannot be checked, because the class is loaded at run time from the intent's
        // component name.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> page = (Class<? extends Activity>) classOf(started);
        return Robolectric.buildActivity(page, started).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A started intent whose class cannot be loaded fails the test as an assertion error
            // instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** A tap, a second after the last one (the pages drop double taps). */
    private static void tap(Activity page, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // rows open their dialogs after the press effect
    }
}
