package com.nordelor.keyboard.ui.facekeyboard;

/**
 * An entry sorted by FaceKeyboardManager.sortComparator.
 */
public class FaceSortItem {
    public int order;
}
