package com.nordelor.keyboard.storeplugin.util;

/**
 * The cache key of one store page request: the same three numbers, in the same order, as the
 * StorePluginManager.loadPageData call that fetches it.
 */
public class PluginKeyFactory {

    public static String buildKey(int pageId, int page, int count) {
        return pageId + "_" + page + "_" + count;
    }
}
