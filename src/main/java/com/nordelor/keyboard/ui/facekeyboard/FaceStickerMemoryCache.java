/*
 * Two-tier in-memory cache for sticker bitmaps, keyed by the string uuid followed by the index.
 * New bitmaps go into a byte-sized LRU cache that is created on the first put. When that cache
 * evicts an entry to stay under its limit, the bitmap moves into a map of soft references.
 * getFaceSticker checks the LRU cache first and then the soft map. removeByPrefix, clearAll and
 * release remove entries from both tiers.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.nordelor.keyboard.ui.frame.DebugLog;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 贴纸图片缓存
 */

public class FaceStickerMemoryCache {
    private static final boolean logDisabled = !DebugLog.isRelease();

    private LruCache<String, Bitmap> bitmapCache;
    /**
     * A concurrent map, so removeByPrefix can remove keys while iterating over it.
     */
    private ConcurrentHashMap<String,SoftReference<Bitmap>> softCache;

    public FaceStickerMemoryCache(){
        bitmapCache = null;
        softCache = new ConcurrentHashMap<>();
    }

    @SuppressLint("UseSparseArrays")
    public void putFaceSticker(String uuid,Integer index, Bitmap bitmap) {
        if (bitmap == null || softCache == null || uuid == null) {
            return;
        }
        try{
            if(bitmapCache==null){
                // The limit is in bytes: 2 * 1024 * 1024 = 2097152, which holds about 52 bitmaps
                // of 100 by 100 ARGB_8888 at 40000 bytes each.
                bitmapCache = new LruCache<String, Bitmap>(2*1024*1024) {
                    @Override
                    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                        onEntryEvicted(evicted, key, oldValue, newValue);
                    }

                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // The cache size is measured in bytes.
                        return computeSize(key, bitmap);
                    }

                    protected void onEntryEvicted(boolean evicted,String key,Bitmap oldValue,Bitmap newValue){
                        // LruCache passes evicted as true only for entries dropped to make room or
                        // by evictAll. Calling remove, or replacing a key with put, passes false,
                        // so those bitmaps are not kept.
                        if(evicted){
                            softCache.put(key,new SoftReference<Bitmap>(oldValue));
                        }
                    }

                    protected int computeSize(String key,Bitmap bitmap){
                        int size = 0;
                        try{
                            size = bitmap.getRowBytes() * bitmap.getHeight();

                        }catch(Exception e) {
                            // ignore
                        }
                        if(logDisabled){
                            DebugLog.log("FaceStickerMemoryCache","LruCache key="+key+"缓存大小="+size+"宽="+bitmap.getWidth()+"高"+bitmap.getHeight()+"每一行字节数="+bitmap.getRowBytes());
                        }
                        return size;
                    }
                };
            }
            // The key is the uuid followed by the decimal index; for example, "abc" and 7 give
            // "abc7".
            bitmapCache.put(uuid + index, bitmap);
            // The snapshot is taken only to log the entry count.
            Map<String,Bitmap> snapshot = bitmapCache.snapshot();
            if(logDisabled){
                DebugLog.log("FaceStickerMemoryCache","addFaceStickerBitmapToCache size"+snapshot.size());
            }
        }catch (Exception e){
            if(logDisabled){
                DebugLog.log("FaceStickerMemoryCache","addEmojiStickerToCache error"+e.getMessage());
            }
        }
    }


    public Bitmap getFaceSticker(String uuid,Integer index) {
        // Before the first put there is no LRU cache, so this returns null without consulting the
        // soft map.
        if (uuid == null || bitmapCache == null || index < 0) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = bitmapCache.get(uuid+index);
            // fall back to bitmaps evicted from the LRU cache
            if(bitmap == null){
                SoftReference<Bitmap> softReference = softCache.get(uuid+index);
                if(softReference!=null){
                    bitmap = softReference.get();
                }
            }
        } catch (Exception e) {
            if(logDisabled){
                DebugLog.log("FaceStickerMemoryCache",
                        "getFaceStickerBitmapFromCache error" + e.getMessage());
            }
        }
        return bitmap;
    }

    public void removeByPrefix(String prefix){
        if(bitmapCache!=null){
            // Iterates over a snapshot copy so that bitmapCache.remove does not alter the
            // collection being looped over. Those removals pass evicted as false and so add
            // nothing to softCache.
            Map<String,Bitmap> snapshot = bitmapCache.snapshot();
            if(snapshot!=null){
                for (Map.Entry<String, Bitmap> entry : snapshot.entrySet()) {
                    String key = entry.getKey();
                    if(key.startsWith(prefix)){
                        bitmapCache.remove(key);
                    }
                }
            }

            // Runs only when the LRU cache exists, because it sits inside the same check.
            if(softCache != null){
                for (Map.Entry<String, SoftReference<Bitmap>> entry : softCache.entrySet()) {
                    String key = entry.getKey();
                    if(key.startsWith(prefix)){
                        softCache.remove(key);
                    }
                }
            }
        }
    }

    public void clearAll(){
        if(bitmapCache!=null){
            // evictAll reports each entry as evicted, which copies it into softCache. Clearing
            // softCache afterwards, in this order, leaves both tiers empty.
            bitmapCache.evictAll();
        }
        if(softCache != null){
            softCache.clear();
        }
    }


    public void release(){
        clearAll();
        // After release, putFaceSticker returns at once because softCache is null.
        bitmapCache = null;
        softCache = null;
    }
}
