package com.nordelor.keyboard.input;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.nordelor.keyboard.CoolKeyboardApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The top menu's edit item opens the edit pad, whose keys select text, copy it,
 * move the cursor and paste.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class EditPanelTest {

    @Test
    public void selectCopyMoveAndPaste() {
        EngineKeyboard k = new EngineKeyboard();
        k.field.setText("hello world");
        k.field.setSelection(0);
        // What the top menu's edit item (id 4) does.
        k.keyboard.getKeyboardManager().switchPanel(false);
        k.keyboard.getKeyboardManager().sendEnterAction();
        k.settle();

        k.tap(-134);                          // select
        for (int i = 0; i < 5; i++) {
            k.tap(-144);                      // right: the selection grows
        }
        assertEquals(5, k.field.getSelectionEnd());
        k.tap(-138);                          // copy
        ClipboardManager clipboard = (ClipboardManager) k.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        k.tap(-137);                          // end
        k.tap(-140);                          // paste
        assertEquals("hello worldhello", k.text());
        assertEquals(16, k.field.getSelectionStart());
    }
}
