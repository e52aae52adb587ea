/*
 * Shows a looping sequence of four drawable frames on a SurfaceView. advanceFrame, also reached
 * through nextFrame, picks the frame at currentIndex and takes its bitmap from the LRU cache, or
 * decodes and caches it. It then makes that bitmap current and steps the index with wraparound.
 * Surface callbacks stretch the current bitmap across the canvas, and nothing is drawn until a
 * frame has been advanced to. surfaceDestroyed recycles every cached bitmap, after which drawing
 * is skipped until a fresh bitmap is decoded.
 */
package com.nordelor.keyboard.wallpaper

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.LruCache
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.lezhuan.luckykeyboard.R

class GifWallpaper(context: Context) : SurfaceView(context), SurfaceHolder.Callback {
    private var currentIndex: Int = 0
    /**
     * Frames in display order; currentIndex wraps at the list size, so it stays within this list.
     */
    private var beans: ArrayList<GifImgCacheBean> = ArrayList<GifImgCacheBean>()
    private var currentBean: GifImgCacheBean? = null
    private var currentBitmap: Bitmap? = null
    private var bitmapCache: LruCache<String?, Bitmap?>? = null
    private var strokePaint: Paint? = null

    init {
        loadBeans()
        initCache()
        initPaint()
    }

    private fun loadBeans() {

        beans.add(GifImgCacheBean("wallpaper_2_1", R.drawable.wallpaper_2_1))
        beans.add(GifImgCacheBean("wallpaper_2_2", R.drawable.wallpaper_2_2))
        beans.add(GifImgCacheBean("wallpaper_2_3", R.drawable.wallpaper_2_3))
        beans.add(GifImgCacheBean("wallpaper_2_4", R.drawable.wallpaper_2_4))
    }


    private fun initPaint() {
        strokePaint = Paint()
        strokePaint!!.setAntiAlias(true)
        strokePaint!!.setStyle(Paint.Style.STROKE)
        strokePaint!!.setStrokeWidth(5.0f)
    }

    private fun initCache() {
        // The cache is built with the whole max heap as its size (at most Int.MAX_VALUE bytes),
        // but trimToSize caps it at one eighth. A 256 MB heap gives a 32 MB limit.
        val totalMemory: Int = Runtime.getRuntime().maxMemory().coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val memoryCache: Int = totalMemory / 8

        bitmapCache = BitmapLruCache(totalMemory, memoryCache)
    }

    private class BitmapLruCache(maxSize: Int, private val memoryCache: Int) :
        LruCache<String?, Bitmap?>(maxSize) {
        protected override fun sizeOf(key: String?, bitmap: Bitmap?): Int {
            // Sizes are bitmap byte counts, so both cache limits are in bytes.
            return bitmap!!.byteCount
        }

        override fun trimToSize(maxSize: Int) {
            var maxSize: Int = maxSize
            if (maxSize > memoryCache) {
                maxSize = memoryCache
            }
            super.trimToSize(maxSize)
        }
    }


    fun nextFrame() {
        advanceFrame()
    }

    public override fun surfaceCreated(holder: SurfaceHolder) {
        holder.removeCallback(this)
        drawFrame(holder)
    }

    public override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        drawFrame(holder)
    }

    private fun drawFrame(holder: SurfaceHolder) {
        // The current bitmap may already have been recycled by recycleCache after the surface was
        // destroyed, so it is checked before drawing.
        if (currentBitmap == null || currentBitmap!!.isRecycled) return
        val canvas: Canvas? = holder.lockCanvas()
        // lockCanvas returns null when the surface cannot be drawn on.
        if (canvas == null) return
        val originalBounds: Rect = Rect()
        originalBounds.left = 0
        originalBounds.top = originalBounds.left
        originalBounds.right = canvas.getWidth()
        originalBounds.bottom = canvas.getHeight()

        // A null source rectangle draws the whole bitmap, stretched to the canvas without keeping
        // its aspect ratio.
        canvas.drawBitmap(currentBitmap!!, null, originalBounds, strokePaint)
        holder.unlockCanvasAndPost(canvas)
    }

    public override fun surfaceDestroyed(holder: SurfaceHolder) {
        recycleCache()
    }

    fun advanceFrame() {
        currentBean = beans.get(this.currentIndex)
        if (currentBean != null) {
            var bitmap: Bitmap? = bitmapCache!!.get(currentBean!!.key)
            // On a cache miss the drawable is decoded and cached; if decoding fails, the previous
            // current bitmap stays current.
            if (bitmap == null) {
                val resources: Resources? = getResources()
                bitmap = BitmapFactory.decodeResource(resources, currentBean!!.resId)
                if (bitmap != null) {
                    bitmapCache!!.put(currentBean!!.key, bitmap)
                }
            }
            if (bitmap != null) {
                currentBitmap = bitmap
            }
        }
        // The index advances even when no bitmap was obtained; after index 3 it wraps to 0.
        this.currentIndex++
        if (this.currentIndex >= beans.size) {
            this.currentIndex = 0
        }
    }

    fun recycleCache() {
        try {
            if (bitmapCache != null) {
                if (bitmapCache!!.size() > 0) {
                    // The snapshot copy is taken first so the bitmaps can still be reached after
                    // evictAll empties the cache.
                    val cacheMap: MutableMap<String?, Bitmap?>? = bitmapCache!!.snapshot()
                    bitmapCache!!.evictAll()
                    if (cacheMap != null && cacheMap.size > 0) {
                        for ((_, value) in cacheMap) {
                            if (value != null && !value.isRecycled()) {
                                value.recycle()
                            }
                        }
                        cacheMap.clear()
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while recycling is printed and otherwise ignored.
            e.printStackTrace()
        }
    }
}
