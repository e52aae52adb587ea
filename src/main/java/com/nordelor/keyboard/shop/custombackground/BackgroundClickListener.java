package com.nordelor.keyboard.shop.custombackground;

import com.nordelor.keyboard.shop.custombackground.bean.BackgroundItem;

/** What the background list reports: a picked online background, the photo and camera tiles. */
public interface BackgroundClickListener {

    /** A background already downloaded was picked; it is applied at once. */
    default void onItemSelected(BackgroundItem item) {
        onBackgroundApplied(item);
    }

    /** The online background was downloaded and applied. */
    void onBackgroundApplied(BackgroundItem item);

    void onGalleryClick();

    void onCameraClick();

    void onClearClick();
}
