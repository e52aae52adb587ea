package com.nordelor.keyboard.clipboard;

import org.robolectric.annotation.Config;
import com.nordelor.keyboard.CoolKeyboardApplication;
import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.keyboard.clipboard.data.ClipboardStore;
import com.nordelor.keyboard.input.EngineKeyboard;
import com.nordelor.keyboard.keyboardmanage.controller.KeyboardManager;
import com.lezhuan.luckykeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: texts copied while the keyboard runs are kept and listed in the clipboard panel, where they
 * are pinned on top, deleted, and a tapped entry is pasted into the editor; the candidate bar's
 * paste bar offers the last copy, a tap pastes it, its close button hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoolKeyboardApplication.class)
public class ClipboardPanelControllerTest {

    @Test
    public void copiesAreKeptListedPinnedDeletedAndPasted() {
        EngineKeyboard k = new EngineKeyboard();
        k.show();
        ClipboardManager clipboard = (ClipboardManager) k.app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "see you"));
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "meet at nine"));

        // What the top menu's clipboard item (id 13) does: the panel lists both copies over its three tips.
        KeyboardManager manager = k.keyboard.getKeyboardManager();
        manager.showClipboard();
        ClipboardPanelController controller = manager.getClipboardController();
        ListView list = (ListView) controller.getView().findViewById(R.id.clipboard_listview);
        List<ClipboardStore.ClipItem> entries = new ArrayList<>(ClipboardStore.getInstance().getEntries());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("meet at nine", entries.get(0).text);
        assertEquals("see you", entries.get(1).text);

        // The paste bar offers the last copy; a tap pastes it and hides the bar.
        View bar = k.keyboard.getKeyboardController().getCandidateRootView().findViewById(R.id.topmenu_clipboard_tip);
        TextView clip = (TextView) bar.findViewById(R.id.clip_text);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("meet at nine", clip.getText().toString());
        clip.performClick();
        assertEquals("meet at nine", k.text());
        assertEquals(View.GONE, bar.getVisibility());

        ClipboardStore.ClipItem oldest = entries.get(entries.size() - 1);
        controller.onEntryPin(oldest);
        entries = new ArrayList<>(ClipboardStore.getInstance().getEntries());
        assertEquals(oldest.text, entries.get(0).text);
        controller.onEntryDelete(entries.get(1));
        assertEquals(4, list.getAdapter().getCount());
        controller.onEntryClick(entries.get(0));
        assertEquals("meet at nine" + oldest.text, k.text());

        // The next copy is offered again; the close button hides it.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "call me"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
