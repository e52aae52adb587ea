package com.nordelor.keyboard.shop.custombackground;

/** Told by a background page that a background was applied for an orientation. */
public interface BackgroundCallback {

    /** orientation: Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE; cropped: from a photo. */
    void onBackgroundApplied(int orientation, boolean cropped);
}
