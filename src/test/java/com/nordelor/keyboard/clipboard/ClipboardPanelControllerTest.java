package com.nordelor.keyboard.clipboard;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.nordelor.keyboard.clipboard.data.ClipboardStore;
import com.lezhuan.luckykeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: a text copied on the device is kept, offered on the paste bar, listed in the clipboard
 * panel, pinned on top, deleted, and a tapped entry is pasted into the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ClipboardPanelControllerTest {

    @Test
    public void copiedTextIsKeptListedPinnedDeletedAndPasted() {
        Context context = RuntimeEnvironment.getApplication();
        final EditText editor = new EditText(context);
        final InputConnection connection = editor.onCreateInputConnection(new EditorInfo());
        ClipboardPanelController controller = new ClipboardPanelController(context, new ClipboardPanelController.Host() {
            @Override
            public InputConnection getCurrentInputConnection() {
                return connection;
            }

            @Override
            public void closeClipboard() {
            }
        });

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "meet at nine"));
        assertTrue(controller.hasClipText());
        assertEquals("meet at nine", controller.getClipText());

        View panel = controller.getView();
        ListView list = (ListView) panel.findViewById(R.id.clipboard_listview);
        List<ClipboardStore.ClipItem> entries = new ArrayList<>(ClipboardStore.getInstance().getEntries());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("meet at nine", entries.get(0).text);

        ClipboardStore.ClipItem oldest = entries.get(entries.size() - 1);
        controller.onEntryPin(oldest);
        entries = new ArrayList<>(ClipboardStore.getInstance().getEntries());
        assertTrue(entries.get(0).isSticky());
        assertEquals(oldest.text, entries.get(0).text);

        controller.onEntryDelete(entries.get(1));
        assertEquals(3, list.getAdapter().getCount());

        controller.onEntryClick(entries.get(0));
        assertEquals(oldest.text, editor.getText().toString());

        controller.dismissClip();
        assertFalse(controller.hasClipText());
    }
}
