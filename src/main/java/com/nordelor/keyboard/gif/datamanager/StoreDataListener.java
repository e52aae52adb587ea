package com.nordelor.keyboard.gif.datamanager;

import com.android.volley.VolleyError;

/**
 * Told when the store's GIF category list has loaded or failed.
 */
public interface StoreDataListener<T> {
    void onStoreListLoaded(T data, boolean fromCache, int page);

    void onStoreLoadError(VolleyError error, int page);
}
