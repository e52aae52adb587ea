package com.nordelor.keyboard.ui.facekeyboard;

/**
 * Told when a group tab of the panel's foot bar is tapped.
 */
public interface OnTabClickListener {
    void onTabGroupSelected(int position, TabGroupItem.TabGroupType type);
}
