package com.nordelor.keyboard.ui.facekeyboard;

/**
 * Told when a tab of a group's tab strip is tapped, with the page position it stands for.
 */
public interface PackageChangeListener {
    void onTabSelected(int position);
}
