package com.nordelor.keyboard.topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lezhuan.luckykeyboard.R;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.frame.zip.ZipManager;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.nordelor.keyboard.preferences.KeyboardSettingMainActivity;
import com.nordelor.keyboard.store.LocalAppDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * Job: the candidate bar's logo opens the top menu over the keys, and each item does what its tap
 * says: themes opens the store's theme page, settings the settings screen, edit the edit keyboard,
 * clipboard the clipboard panel, emoji the face panel; memes, outside QQ, only tells where it works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class TopmenuPopupwindowTest {
    // The items in the provider's order, on the buttons in the order of their ids (the typing task's
    // item third: its A/B switch has no value yet, which reads on).
    private static final int THEME = 0, MEMES = 1, EMOJI = 3, EDIT = 4, CLIPBOARD = 6, SETTINGS = 7;

    private EngineKeyboard k;

    @Test
    public void eachItemDoesWhatItsTapSays() {
        k = new EngineKeyboard();
        k.show();
        KeyboardManager manager = k.keyboard.getKeyboardManager();

        Intent started = tap(THEME);
        assertEquals(LocalAppDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(LocalAppDetailActivity.EXTRA_SHOP_TYPE, -1));
        assertFalse(popup().isShowing());

        started = tap(SETTINGS);
        assertEquals(KeyboardSettingMainActivity.class.getName(), started.getComponent().getClassName());

        tap(EDIT);
        assertTrue(manager.isEditing());
        assertEquals("", k.text());

        tap(CLIPBOARD);
        assertTrue(manager.getClipboardController().getView().isAttachedToWindow());

        // The face panel watches the emoji packages' folder, which Robolectric's watcher needs made.
        new File(ZipManager.ZIP_DIR).mkdirs();
        tap(EMOJI);
        assertTrue(manager.isFaceKeyboardShown());

        tap(MEMES);
        assertEquals(k.app.getString(R.string.sylario_target_app_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(popup().isShowing());
    }

    private TopmenuPopupwindow popup() {
        return k.keyboard.getKeyboardController().getTopmenuPopup();
    }

    /** Opens the menu from the logo unless it is open, taps the item's button and gives the screen it started, if any. */
    private Intent tap(int item) {
        if (!popup().isShowing()) {
            k.keyboard.getKeyboardController().getCandidateRootView().getLogoButton().performClick();
            k.settle();
            assertTrue(popup().isShowing());
        }
        int[] ids = {R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6,
                R.id.Button7, R.id.Button8, R.id.Button9, R.id.Button10};
        Arrays.sort(ids);
        View button = popup().findViewById(ids[item]);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.findViewById(R.id.menu_bg_view).performClick();
        k.settle();
        return shadowOf(k.app).getNextStartedActivity();
    }
}
