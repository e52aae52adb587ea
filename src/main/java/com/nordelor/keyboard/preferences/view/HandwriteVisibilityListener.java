package com.nordelor.keyboard.preferences.view;

/**
 * Told by a seek bar row while the user drags it: the start, every value, and the value where the
 * drag ended.
 */
public interface HandwriteVisibilityListener {

    boolean onProgressChanged(PreferenceItemSeekbarView view, int value);

    void onStartTracking(PreferenceItemSeekbarView view);

    void onProgressCommitted(PreferenceItemSeekbarView view, int value);
}
