/*
 * A process-wide singleton that starts Glide image and GIF loads into views and targets through
 * GlideHelper, all with disk caching of the source data. It also manages Glide's memory cache: a
 * clear can run at once or be scheduled on the main thread. prepare drops a scheduled clear, so a
 * panel shown again before the delay ends keeps its cached images.
 */
package com.nordelor.keyboard.gif.datamanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nordelor.keyboard.gif.GlideHelper;

/**
 * Shows GIFs in the panel's views through Glide, and gives Glide's memory back when the panel
 * goes away.
 */
public class GifDataManager2 {

    private static GifDataManager2 instance;

    private final Context context;
    /**
     * The handler uses the main looper, so the delayed clear runs on the main thread, where
     * Glide's clearMemory must be called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable lets removeCallbacks cancel exactly the clear that
     * clearMemoryDelayed posted.
     */
    private final Runnable clearMemoryTask = new Runnable() {
        @Override
        public void run() {
            clearMemory();
        }
    };

    private GifDataManager2(Context context) {
        // The application context is kept when one exists, so the singleton does not hold an
        // activity or service alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized GifDataManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new GifDataManager2(context);
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Called when the panel is made again: a pending memory clear no longer applies.
     */
    public static synchronized void prepare() {
        // Before any getInstance call nothing can be scheduled, so this does nothing.
        if (instance != null) {
            instance.handler.removeCallbacks(instance.clearMemoryTask);
        }
    }

    private RequestOptions gifOptions() {
        // DATA caches the downloaded source bytes rather than decoded or transformed results.
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    public void load(String url, Target<Drawable> target) {
        GlideHelper.withContext(context).load(url).apply(gifOptions()).into(target);
    }

    public void load(String url, ImageView view) {
        GlideHelper.withContext(context).load(url).apply(gifOptions()).into(view);
    }

    public void displayGif(String url, ImageView view) {
        // asGif makes Glide decode an animated GifDrawable, whereas load() above lets Glide choose
        // the resource type.
        GlideHelper.withContext(context).asGif().load(url).apply(gifOptions()).into(view);
    }

    public void loadGif(String url, ImageView view, int placeholderResId) {
        GlideHelper.withContext(context).asGif().load(url)
                .apply(gifOptions().placeholder(placeholderResId)).into(view);
    }

    public void pause() {
        GlideHelper.withContext(context).pauseRequests();
    }

    public void resume() {
        GlideHelper.withContext(context).resumeRequests();
    }

    public void clearMemory() {
        // A direct call also cancels a pending delayed clear, so memory is not cleared a second
        // time later.
        handler.removeCallbacks(clearMemoryTask);
        Glide.get(context).clearMemory();
    }

    public void clearMemoryDelayed(long delayMillis) {
        handler.removeCallbacks(clearMemoryTask);
        // Only the latest request stays scheduled: a call with 5000 ms followed by one with 1000
        // ms clears once, 1000 ms after the second call.
        handler.postDelayed(clearMemoryTask, delayMillis);
    }

    public void clearCache(GifClearLevel level) {
        if (level == GifClearLevel.HALF) {
            // Lowering the category shrinks Glide's cache limits and evicts entries over them. The
            // moderate trim then frees more, and NORMAL restores the limits for later loads.
            Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
            Glide.get(context).trimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE);
            Glide.get(context).setMemoryCategory(MemoryCategory.NORMAL);
        } else {
            clearMemory();
        }
    }
}
