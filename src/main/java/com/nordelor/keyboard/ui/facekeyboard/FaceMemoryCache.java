/*
 * Process-wide singleton holding two in-memory bitmap caches for emoji images. The first is an LRU
 * cache keyed by integer index and sized in kilobytes; the second is a nested map from a
 * combination id to per-index soft references. Callers use getInstance, then put and get by key,
 * and a miss returns null. clearAll empties both caches, and removeEmojiCombinate drops one
 * combination id. release empties both caches, drops them and clears the singleton, so the next
 * getInstance builds a fresh instance.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.nordelor.keyboard.ui.frame.DebugLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 表情图片缓存
 */

public class FaceMemoryCache {

    private static FaceMemoryCache instance;
    private LruCache<Integer, Bitmap> bitmapCache;
    private static final boolean logDisabled = !DebugLog.isRelease();
    /**
     * The outer key is the combination id and the inner key is the index. Entries are soft
     * references, so the collector may clear them, and a later get then returns null.
     */
    private HashMap<String, HashMap<Integer, SoftReference<Bitmap>>> emojiCombinateCache;

    private FaceMemoryCache() {
        //软引用存储缓存的Bitmap
        emojiCombinateCache = new HashMap<>();
        createCache();
    }

    /**
     * Synchronized so that two threads calling it at once cannot each create an instance.
     */
    public synchronized static FaceMemoryCache getInstance() {
        if (instance == null) {
            instance = new FaceMemoryCache();
        }
        return instance;
    }

    private void createCache() {
        // The limit is in kilobytes: with a 256 MB maximum heap, maxMemory is 262144 KB and the
        // cache holds up to 16384 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 16;
        bitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return computeSize(key, bitmap);
            }

            // Example: a 100 by 100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100 / 1024 gives
            // 39 KB. Any exception makes the entry count as 0.
            private int computeSize(Integer key, Bitmap bitmap) {
                int size = 0;
                try {
                    size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                } catch (Exception e) {
                }
                return size;
            }
        };
    }

    /**
     * 保存位图到缓存
     */
    public void putBitmap(Integer index, Bitmap bitmap) {
        if (bitmap == null || bitmapCache == null) {
            return;
        }
        try {
            bitmapCache.put(index, bitmap);
        } catch (Exception e) {
            DebugLog.log("FaceMemoryCache", "add to cache error" + e.getMessage());
        }
    }


    /**
     * 从缓存中获取位图
     */
    public Bitmap getBitmap(Integer index) {
        // Negative indexes are rejected up front and treated as a miss.
        if (bitmapCache == null || index < 0) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = bitmapCache.get(index);
        } catch (Exception e) {
            DebugLog.log("FaceMemoryCache", "get bitmap cache error"
                    + e.getMessage());
        }
        return bitmap;
    }

    /**
     * 保存表情符组合结果到缓存
     */
    public void putEmojiCombinate(String id, Integer index, Bitmap bitmap) {
        if (bitmap == null || emojiCombinateCache == null || id == null) {
            return;
        }
        try {
            HashMap<Integer, SoftReference<Bitmap>> map = emojiCombinateCache.get(id);
            // The inner map for an id is created on the first put for that id.
            if (map == null) {
                map = new HashMap<>();
                emojiCombinateCache.put(id, map);
            }
            map.put(index, new SoftReference<>(bitmap));
        } catch (Exception e) {
            DebugLog.log("FaceMemoryCache", "addEmojiCombinateToCache error" + e.getMessage());
        }
    }

    /**
     * 从缓存中获取表情符组合结果
     */
    public Bitmap getEmojiCombinate(String id, Integer index) {
        if (id == null || emojiCombinateCache == null || index < 0) {
            return null;
        }
        // An unknown id is a miss, as is an index with no entry or a reference the collector has
        // already cleared.
        if (emojiCombinateCache.get(id) == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            SoftReference<Bitmap> bitmapRef = emojiCombinateCache.get(id).get(index);
            if (bitmapRef != null) {
                bitmap = bitmapRef.get();
            }
        } catch (Exception e) {
            DebugLog.log("FaceMemoryCache",
                    "getEmojiCombinateFromCache error" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * 释放整个对象
     */
    public void release() {
        clearAll();
        // After this, the put methods do nothing and the get methods return null until a new
        // instance is obtained.
        bitmapCache = null;
        emojiCombinateCache = null;
        if(instance!=null) {
            instance = null;
        }
    }

    /**
     * 清空缓存数据
     */
    public void clearAll() {
        if (bitmapCache != null) {
            try {
                bitmapCache.evictAll();
            } catch (Exception e) {
                // ignore
            }
        }
        if (emojiCombinateCache != null) {
            emojiCombinateCache.clear();
        }
    }

    /**
     * 清空指定组id缓存
     *
     * @param id 组合id
     */
    public void removeEmojiCombinate(String id) {
        // Clearing and removing the inner map leaves other ids untouched; an unknown id does
        // nothing.
        if (emojiCombinateCache != null) {
            HashMap<Integer, SoftReference<Bitmap>> map = emojiCombinateCache.get(id);
            if (map != null) {
                map.clear();
                emojiCombinateCache.remove(id);
            }
        }
    }
}
