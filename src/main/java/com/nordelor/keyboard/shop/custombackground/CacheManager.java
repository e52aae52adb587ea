package com.nordelor.keyboard.shop.custombackground;

import com.nordelor.keyboard.storeplugin.imageload.ImageLoaderManager;

/**
 * The pictures of the background list kept in memory (the store's bitmap cache). A page that
 * goes away frees them once its list was scrolled past its first rows.
 */
public class CacheManager {

    /** Frees the cached pictures when count (rows scrolled past) is above zero. */
    public static void clear(int count) {
        if (count > 0) {
            ImageLoaderManager.getInstance().clear();
        }
    }
}
