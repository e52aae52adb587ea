/*
 * Caches GIF pages and the GIF category list in two layers: HashMaps in memory and a GifFileStore
 * on disk, keyed by the same strings. Reads look in memory first and, on a miss, load from the
 * store and keep what they load; writes go to both. A separate flag map decides isCached. When no
 * flag was set it falls back to whether the store has the key, so a page found on disk counts as
 * cached until a flag says otherwise.
 */
package com.nordelor.keyboard.gif.datamanager;

import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GIF pages in memory, backed by a GifFileStore so they outlive the process. A page counts as
 * cached while its flag is set; a failed refresh clears the flag.
 */
public class GifPageStore implements GifCache<GifList> {

    private static final String CLASSIFY_KEY = "classify-list";
    private static final String RECENT_KEY = "recenty-key";

    private final GifFileStore store;
    private final HashMap<String, GifList> pages = new HashMap<>();
    private final HashMap<String, Boolean> flags = new HashMap<>();
    private ArrayList<GifClassifyBean> classifyList;

    public GifPageStore(GifFileStore store) {
        this.store = store;
    }

    @Override
    public synchronized boolean hasEntry(String key) {
        return pages.containsKey(key) || store.exists(key);
    }

    @Override
    public synchronized boolean isCached(String key) {
        Boolean flag = flags.get(key);
        // A flag set by saveEntry or setCacheFlag wins over the store. For example, after
        // setCacheFlag(key, false) the page is still readable through getEntry, yet isCached
        // returns false.
        return flag != null ? flag : store.exists(key);
    }

    @Override
    public synchronized GifList getEntry(String key) {
        GifList list = pages.get(key);
        if (list == null) {
            Object saved = store.read(key);
            // Nothing under the key, or anything other than a GifList, leaves the result null and
            // the map untouched.
            if (saved instanceof GifList) {
                list = (GifList) saved;
                pages.put(key, list);
            }
        }
        return list;
    }

    @Override
    public synchronized void saveEntry(String key, GifList data) {
        putEntry(key, data);
        flags.put(key, true);
    }

    /**
     * Unlike saveEntry, this leaves the flag as it was.
     */
    @Override
    public synchronized void putEntry(String key, GifList data) {
        pages.put(key, data);
        store.write(key, data);
    }

    @Override
    public GifList getRecentEntry(String key) {
        return getEntry(key);
    }

    @Override
    public synchronized void setCacheFlag(String key, boolean cached) {
        flags.put(key, cached);
    }

    @Override
    public synchronized boolean hasCachedList() {
        ArrayList<GifClassifyBean> list = getCachedList();
        return list != null && !list.isEmpty();
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized ArrayList<GifClassifyBean> getCachedList() {
        // The list is read from the store on first use. A null or non-list read keeps the field
        // null, so the read is tried again on the next call.
        if (classifyList == null) {
            Object saved = store.read(CLASSIFY_KEY);
            if (saved instanceof ArrayList) {
                classifyList = (ArrayList<GifClassifyBean>) saved;
            }
        }
        return classifyList;
    }

    @Override
    public synchronized void saveCachedList(ArrayList<GifClassifyBean> list) {
        classifyList = list;
        store.write(CLASSIFY_KEY, list);
    }

    /**
     * Drops the pages and the category list; the recent list stays.
     */
    @Override
    public synchronized void clear() {
        GifList recent = pages.get(RECENT_KEY);
        pages.clear();
        flags.clear();
        if (recent != null) {
            pages.put(RECENT_KEY, recent);
        }
        classifyList = null;
        store.clear(RECENT_KEY);
    }
}
