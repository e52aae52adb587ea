package com.nordelor.keyboard.clipboard.view;

import android.view.View;

import com.nordelor.keyboard.clipboard.data.ClipboardStore;

import java.util.Collection;

/**
 * The clipboard panel as its controller sees it.
 */
public interface ViewProvider {
    void setListener(ClipboardView.ViewListener listener);

    void showEntries(Collection<ClipboardStore.ClipItem> entries);

    void clearEntries();

    View getView();
}
