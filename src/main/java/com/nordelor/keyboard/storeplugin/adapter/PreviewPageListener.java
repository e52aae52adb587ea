package com.nordelor.keyboard.storeplugin.adapter;

/**
 * Hears a full-screen preview closed by a tap on its page; lastIndex is the page shown.
 */
public interface PreviewPageListener {
    void onPreviewClosed(int lastIndex);
}
