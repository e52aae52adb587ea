/*
 * Receives the index of the tab selected before a tab change.
 */
package com.nordelor.keyboard.ui.facekeyboard;

public interface FaceTabChangeListener {
    void onTabChanged(int oldIndex);
}
