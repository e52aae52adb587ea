package com.nordelor.keyboard.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.nordelor.keyboard.clipboard.data.ClipboardStore;
import com.nordelor.keyboard.clipboard.view.ClipboardView;
import com.nordelor.keyboard.clipboard.view.ViewProvider;
import com.lezhuan.luckykeyboard.R;

/**
 * Keeps every text copied on the device in ClipboardStore, offers the latest one to the paste bar
 * until it is dismissed, and drives the clipboard panel: a tapped entry is committed to the
 * editor, entries are pinned, unpinned and deleted, the bar's delete key deletes in the editor,
 * back returns to the keyboard.
 */
public class ClipboardPanelController implements ClipboardView.ViewListener,
        ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * What the panel needs from the keyboard.
     */
    public interface Host {
        InputConnection getCurrentInputConnection();

        void closeClipboard();

        /** Offers the latest copy on the paste bar. */
        void pasteClipboard();
    }

    private final Context context;
    private final Host host;
    private final ClipboardStore store;
    private final ClipboardManager clipboardManager;
    private ViewProvider panel;

    public ClipboardPanelController(Context context, Host host) {
        this.context = context.getApplicationContext();
        this.host = host;
        this.store = ClipboardStore.getInstance();
        this.clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(this);
        }
    }

    /**
     * The panel, built on first use and filled with the stored entries.
     */
    public View getView() {
        if (panel == null) {
            panel = (ViewProvider) LayoutInflater.from(context).inflate(R.layout.clipboard_panel, null);
            panel.setListener(this);
        }
        refresh();
        return panel.getView();
    }

    public void refresh() {
        if (panel != null) {
            panel.clearEntries();
            panel.showEntries(store.getEntries());
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        store.addText(text.toString());
        store.setClipTime(System.currentTimeMillis());
        store.setClipClosed(false);
        refresh();
        host.pasteClipboard();
    }

    /**
     * True while the latest copied text has not been pasted or dismissed from the paste bar.
     */
    public boolean hasClipText() {
        return !store.isClipClosed() && !TextUtils.isEmpty(store.getLastText());
    }

    public String getClipText() {
        return store.getLastText();
    }

    public void dismissClip() {
        store.setClipClosed(true);
    }

    @Override
    public void onEntryClick(ClipboardStore.ClipItem entry) {
        InputConnection connection = host.getCurrentInputConnection();
        if (connection != null && entry != null && !TextUtils.isEmpty(entry.text)) {
            connection.beginBatchEdit();
            connection.commitText(entry.text, 1);
            connection.endBatchEdit();
        }
    }

    @Override
    public void onEntryPin(ClipboardStore.ClipItem entry) {
        store.pinEntry(entry);
        refresh();
    }

    @Override
    public void onEntryUnpin(ClipboardStore.ClipItem entry) {
        store.unpinEntry(entry);
        refresh();
    }

    @Override
    public void onEntryDelete(ClipboardStore.ClipItem entry) {
        store.removeEntry(entry);
        refresh();
    }

    /**
     * The delete key of the panel's bar (it repeats while held): one character is deleted in the
     * editor.
     */
    @Override
    public void onDelete() {
        InputConnection connection = host.getCurrentInputConnection();
        if (connection != null) {
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
    }

    @Override
    public void onBack() {
        host.closeClipboard();
    }

    public void release() {
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
    }
}
