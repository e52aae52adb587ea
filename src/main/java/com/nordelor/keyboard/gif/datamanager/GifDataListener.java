package com.nordelor.keyboard.gif.datamanager;

import com.android.volley.VolleyError;

/**
 * Told when a GIF list has loaded (from the page cache or the network) or failed.
 */
public interface GifDataListener<T> {
    void onGifListLoaded(T data, boolean fromCache, int page);

    void onGifLoadError(VolleyError error, int page);
}
