/*
 * Runs a live wallpaper that shows an animated GIF, a bundled image resource or an image file,
 * chosen by a type and a resource id. On creation the service restores the last saved choice from
 * preferences and starts listening for a broadcast that changes it. The receiver writes the new
 * values into the service's fields, asks the current engine to reload, then broadcasts a result.
 * Images are drawn once, while a GIF is redrawn by a handler task that reposts itself every two
 * seconds only while visible.
 */
package com.nordelor.keyboard.wallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.service.wallpaper.WallpaperService
import android.text.TextUtils
import android.view.SurfaceHolder
import com.nordelor.keyboard.frame.GeneralPreferences
import com.nordelor.keyboard.ui.frame.DebugLog
import com.nordelor.keyboard.common.util.BitmapUtils
import com.sylario.coolkeyboard.base.utils.DensityUtils
import com.google.gson.Gson
import com.lezhuan.luckykeyboard.R
import java.lang.ref.WeakReference

class LiveWallpaperService : WallpaperService() {
    /**
     * Latest engine created by the system; the receiver uses it to reload, and it stays null until
     * onCreateEngine runs.
     */
    private var engine: WallpaperEngine? = null
    private var receiver: BroadcastReceiver? = null
    /**
     * Defaults kept when nothing is saved; overwritten in onCreate and by each received broadcast,
     * and read by the engine on visibility and surface changes.
     */
    private var wallpaperType : Int = WallpaperConfig.WALLPAPER_TYPE_GIF
    private var wallpaperResId : Int = R.raw.wallpaper_2_0

    override fun onCreate() {
        super.onCreate()
        val string = GeneralPreferences.getInstance().getString(WallpaperConfig.KEY_WALLPAPER_RES_DATA,"")
        // An empty string means no saved choice, and a null parse result also leaves the defaults
        // unchanged.
        if (!TextUtils.isEmpty(string)){
            val wallpaperConfig = Gson().fromJson(string, WallpaperConfig::class.java)
            if(wallpaperConfig!=null){
                wallpaperType = wallpaperConfig.type
                wallpaperResId = wallpaperConfig.resId
            }
        }
        receiver = WallpaperReceiver(this)
        // Registered for the service's whole lifetime and unregistered in onDestroy.
        registerReceiver(receiver, IntentFilter(SET_WALLPARPER_ACTION))
    }

    override fun onCreateEngine(): Engine {
        engine = WallpaperEngine()
        return engine!!
    }

    /**
     * Owns the decoded bitmap and the GIF draw task, and resets both on every load and on surface
     * destruction.
     */
    private inner class WallpaperEngine : Engine() {
        private var bitmap: Bitmap? = null
        private val handler = Handler()
        private val gifWallpaper: GifWallpaper = GifWallpaper(baseContext)
        private val drawTask = Runnable {
            drawGif()
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            loadWallpaper(wallpaperType, wallpaperResId)
        }

        fun loadWallpaper(type: Int, resId: Int) {
            // Recycling and cancelling before branching keeps an old image or GIF timer from
            // outliving a switch between types.
            bitmap?.let {
                it.recycle()
            }
            handler.removeCallbacks(drawTask)
            // A type matching none of the three constants draws nothing.
            when (type) {
                WallpaperConfig.WALLPAPER_TYPE_GIF -> {
                    DebugLog.log("Tag_ChooseWallpaper", "仿Gif壁纸")
                    // Posting instead of drawing directly defers the first frame until
                    // gifWallpaper has received the surface on the next line.
                    handler.post(drawTask)
                    gifWallpaper.surfaceCreated(surfaceHolder)
                }
                WallpaperConfig.WALLPAPER_TYPE_STATIC -> {
                    DebugLog.log("Tag_ChooseWallpaper", "静态壁纸")
                    bitmap = BitmapFactory.decodeResource(resources, resId)
                    drawBitmap(surfaceHolder, bitmap)
                }
                WallpaperConfig.WALLPAPER_TYPE_DYNAMIC -> {
                    DebugLog.log("Tag_ChooseWallpaper", "缓存壁纸")
                    // The saved file is decoded with the screen width and height as size bounds; a
                    // null result draws nothing.
                    val bitmap = BitmapUtils.decodeBitmap(ChooseWallpaperActivity.getWallpaperPath(), DensityUtils.getScreenWidth(baseContext), DensityUtils.getScreenHeight(baseContext))
                    if (bitmap != null) {
                        this.bitmap = bitmap
                        drawBitmap(surfaceHolder, this.bitmap)
                    }
                }
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // Only the GIF type animates, so showing restarts the draw chain and hiding cancels
            // it, while other types ignore visibility.
            if (wallpaperType==WallpaperConfig.WALLPAPER_TYPE_GIF){
                if (visible) {
                    handler.post(drawTask)
                } else {
                    handler.removeCallbacks(drawTask)
                }
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            if (wallpaperType==WallpaperConfig.WALLPAPER_TYPE_GIF)
            drawGif()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            bitmap?.let {
                it.recycle()
            }
            bitmap = null
            handler.removeCallbacks(drawTask)
            gifWallpaper.surfaceDestroyed(holder)
        }

        private fun drawBitmap(holder: SurfaceHolder, bitmap: Bitmap?) {
            // lockCanvas can return null, and then drawing and unlocking are both skipped, since
            // unlocking needs a successful lock.
            val canvas = holder.lockCanvas()
            if (canvas != null) {
                if (bitmap != null) {
                    val dst = Rect()
                    dst.top = 0
                    dst.left = dst.top
                    dst.bottom = canvas.height
                    dst.right = canvas.width
                    // A null source rect scales the whole bitmap to fill the canvas regardless of
                    // aspect ratio, so a 720x1280 image on a 1080x1920 canvas is stretched 1.5
                    // times each way.
                    canvas.drawBitmap(bitmap, null, dst, Paint())
                }
                holder.unlockCanvasAndPost(canvas)
            }
        }

        // Redraws the current GIF frame and, while visible, schedules the next one after 2 seconds.
        private fun drawGif() {
            // Removing first keeps a single pending task when drawGif is reached from several
            // callers.
            handler.removeCallbacks(drawTask)
            // Renders the current frame at the GIF's own size, passing -1 as the format.
            gifWallpaper.surfaceChanged(surfaceHolder, -1, gifWallpaper.width,
                    gifWallpaper.height)
            // When hidden, the frame is still drawn but the chain stops until onVisibilityChanged
            // posts the task again.
            if (!isVisible) {
                return
            }
            // Scheduling before advancing means the next run draws the frame that nextFrame
            // selects.
            handler.postDelayed(drawTask, 2000)
            gifWallpaper.nextFrame()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    companion object {
        private const val SET_WALLPARPER_ACTION = "action_set_wallpaper"
        private const val SET_WALLPAPER_RESULT_ACTION = "action_set_wallpaper_result"
        const val KEY_WALLPAPER_TYPE = "key_wallpaper_type"
        const val KEY_WALLPAPER_RES_ID = "key_wallpaper_res_id"
        /**
         * Delivers the chosen type and resource id to the running service's receiver.
         */
        fun sendSetWallpaperBroadcast(context: Context,type: Int, resId : Int) {
            val intent = Intent(SET_WALLPARPER_ACTION)
            intent.putExtra(KEY_WALLPAPER_TYPE,type)
            intent.putExtra(KEY_WALLPAPER_RES_ID,resId)
            context.sendBroadcast(intent)
        }

        fun sendSetWallpaperResultBroadcast(context: Context) {
            val intent = Intent(SET_WALLPAPER_RESULT_ACTION)
            context.sendBroadcast(intent)
        }

        private class WallpaperReceiver (service: LiveWallpaperService) : BroadcastReceiver() {

            /**
             * Held weakly so the registered receiver does not keep the service reachable; once it
             * is collected, broadcasts are ignored.
             */
            val serviceRef = WeakReference<LiveWallpaperService>(service)

            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    val service = serviceRef.get()
                    // Missing extras fall back to the GIF type and the default raw resource.
                    service?.wallpaperType = intent.getIntExtra(KEY_WALLPAPER_TYPE,WallpaperConfig.WALLPAPER_TYPE_GIF)
                    service?.wallpaperResId = intent.getIntExtra(KEY_WALLPAPER_RES_ID,R.raw.wallpaper_2_0)
                    if (service != null) {
                        service.engine?.loadWallpaper(service.wallpaperType, service.wallpaperResId)
                        // The result is broadcast even when no engine exists yet; the stored
                        // values are then used when a surface is next created.
                        sendSetWallpaperResultBroadcast(service.baseContext)
                    }
                }
            }
        }
    }
}
