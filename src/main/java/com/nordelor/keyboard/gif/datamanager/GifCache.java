package com.nordelor.keyboard.gif.datamanager;

import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;

import java.util.ArrayList;

/**
 * The GIF pages kept between requests, by md5 key of the request url; also the category list and
 * the recent list.
 */
public interface GifCache<T> {

    boolean hasEntry(String key);

    boolean isCached(String key);

    T getEntry(String key);

    /** Saves a page that came from the network and marks it cached. */
    void saveEntry(String key, T data);

    void putEntry(String key, T data);

    T getRecentEntry(String key);

    void setCacheFlag(String key, boolean cached);

    boolean hasCachedList();

    ArrayList<GifClassifyBean> getCachedList();

    void saveCachedList(ArrayList<GifClassifyBean> list);

    void clear();
}
