package com.nordelor.keyboard.storeplugin.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.nordelor.keyboard.storeplugin.data.StoreConfig;

/**
 * The store's image loader (volley, on the store's request queue) and its bitmap cache, an LRU of
 * an eighth of the heap, shared by every store picture.
 */
public class ImageLoaderManager {

    private static ImageLoaderManager instance;

    private final BitmapCache bitmapCache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
    private ImageLoader imageLoader;

    public static synchronized ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    /** Bitmaps by url (or by a key the caller picks), sized in bytes. */
    public static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return url == null ? null : get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            if (url != null && bitmap != null) {
                put(url, bitmap);
            }
        }
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            StoreConfig.init(context);
            imageLoader = new ImageLoader(StoreConfig.getRequestQueue(), bitmapCache);
        }
        return imageLoader;
    }

    /** Drops the cached bitmaps (the store screen is closed). */
    public void clear() {
        bitmapCache.evictAll();
    }
}
