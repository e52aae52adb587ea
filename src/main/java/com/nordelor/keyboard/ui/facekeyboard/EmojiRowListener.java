package com.nordelor.keyboard.ui.facekeyboard;

/**
 * Told when a skin tone was picked in the long-press popup.
 */
public interface EmojiRowListener {
    void onEmojiRowItemLongRelease(FaceDataItem item, int entrance);
}
