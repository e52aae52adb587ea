/*
 * Lets the user pick one of four wallpaper previews and hands the choice to LiveWallpaperService.
 * initData decides what slot 0 shows: the current system wallpaper, a saved copy of it, or the
 * bundled looping video. That outcome is kept in isVideoWallpaper and isGifWallpaper, which also
 * decide slot 1's content. Tapping a mask calls setSelectedIndex. The confirm button calls
 * resolveWallpaperType, which turns the index and those flags into a type and resource pair,
 * stores it as JSON, then broadcasts it or opens the system live-wallpaper picker. Success comes
 * back through onActivityResult or the receiver registered between onResume and onPause, and both
 * paths end in goToNextScreen.
 */
package com.nordelor.keyboard.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.nordelor.keyboard.ActivateController
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.abtest.AbTestManager
import com.nordelor.keyboard.avataremoji.BitmapLoader
import com.nordelor.keyboard.avataremoji.zip.SceneZipManager
import com.nordelor.keyboard.common.util.FileUtil
import com.nordelor.keyboard.common.util.ThreadManager
import com.nordelor.keyboard.common.util.ScreenUtil
import com.nordelor.keyboard.frame.GeneralPreferences
import com.nordelor.keyboard.gif.GlideHelper
import com.nordelor.keyboard.new_store.ui.main.MainActivity
import com.nordelor.keyboard.ui.frame.DebugLog
import com.sylario.coolkeyboard.base.base.BaseActivity
import com.nordelor.keyboard.store.util.ClickThrottle
import com.sylario.coolkeyboard.base.utils.DensityUtils
import com.sylario.coolkeyboard.base.utils.ToastUtil
import com.sylario.coolkeyboard.base.utils.ViewStyler
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar
import com.nordelor.keyboard.preferences.view.RippleView
import com.google.gson.Gson
import com.lezhuan.luckykeyboard.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

class ChooseWallpaperActivity : BaseActivity() {

    /**
     * True when slot 0 plays the bundled video because no wallpaper image was shown there; slot 1
     * then shows the static wallpaper_error image. It decides which VideoView onResume starts and
     * onPause pauses, and it feeds resolveWallpaperType.
     */
    private var isVideoWallpaper = false
    /**
     * Set when slot 0 is meant to show the system wallpaper or its saved copy;
     * resolveWallpaperType maps that case to type 3 with resId -1.
     */
    private var isGifWallpaper = false
    /**
     * Stays -1 until the first setSelectedIndex(0), so that first call never hits the early return
     * for an unchanged index.
     */
    private var selectedIndex = -1
    /**
     * Launch entrance; "0" is the guided flow with tips, the privacy text and a delayed "next
     * time" button, and goToNextScreen handles "0", "1" and "2".
     */
    private var entrance = ""
    private val handler = Handler()
    /**
     * Shared by the confirm and "next time" buttons, so isFastClick filters rapid taps across both
     * of them.
     */
    private val clickThrottle = ClickThrottle(500)
    /**
     * Both stay -1 until resolveWallpaperType runs on confirm, and they use the codes listed in
     * its table.
     */
    private var wallpaperType = -1
    private var wallpaperResId = -1
    /**
     * Created in initListener, registered in onResume and unregistered in onPause, so results are
     * only heard while the screen is in front.
     */
    private var resultReceiver: WallpaperResultReceiver? = null
    /**
     * Holds the background save started by saveWallpaperFile, so onDestroy can cancel it.
     */
    private var disposable: Disposable? = null

    override fun initView() {
        intent?.apply {
            entrance = getStringExtra("key_wallpaper_show_entrance")
        }
        ViewStyler.fitStatusBar(baseContext, findViewById<TextView>(R.id.choose_wallpaper_tv_title))
        // Runs after layout, because alignMask reads preview widths and heights, which are 0
        // before the first layout pass; the first highlight is placed only once the masks are
        // positioned.
        findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img1).post {
            val maskMargin = DensityUtils.dip2px(baseContext, 12f)
            alignMask(findViewById(R.id.choose_wallpaper_iv_wallpaper1), findViewById(R.id.choose_wallpaper_iv_mask_img1), maskMargin)
            alignMask(findViewById(R.id.choose_wallpaper_vv_wallpaper2), findViewById(R.id.choose_wallpaper_iv_mask_img2), maskMargin)
            alignMask(findViewById(R.id.choose_wallpaper_iv_wallpaper3), findViewById(R.id.choose_wallpaper_iv_mask_img3), maskMargin)
            alignMask(findViewById(R.id.choose_wallpaper_iv_wallpaper4), findViewById(R.id.choose_wallpaper_iv_mask_img4), maskMargin)
            setSelectedIndex(0)
        }
        // Any entrance other than "0" swaps the guide texts for the toolbar and pushes the confirm
        // button down 40dp to clear it.
        if ("0" != entrance) {
            findViewById<TextView>(R.id.choose_wallpaper_tv_tips).visibility = View.GONE
            findViewById<TextView>(R.id.choose_wallpaper_tv_next_time).visibility = View.GONE
            findViewById<TextView>(R.id.choose_wallpaper_tv_title).visibility = View.INVISIBLE
            findViewById<PluginTitleBar>(R.id.choose_wallpaper_tool_bar).visibility = View.VISIBLE

            ViewStyler.fitStatusBar(baseContext, findViewById<PluginTitleBar>(R.id.choose_wallpaper_tool_bar))
            val saveParams = (findViewById<RippleView>(R.id.choose_wallpaper_tv_confirm).layoutParams as ConstraintLayout.LayoutParams)
            saveParams.apply {
                topMargin = DensityUtils.dip2px(baseContext, 40f)
            }
            findViewById<RippleView>(R.id.choose_wallpaper_tv_confirm).layoutParams = saveParams
        } else {
            findViewById<TextView>(R.id.choose_wallpaper_tv_title).visibility = View.VISIBLE
            findViewById<PluginTitleBar>(R.id.choose_wallpaper_tool_bar).visibility = View.GONE
            findViewById<TextView>(R.id.choose_wallpaper_tv_tips).visibility = View.VISIBLE
            showPrivacyText()
        }
        WallpaperStatistics.reportFunction(entrance)
    }

    override fun initListener() {
        resultReceiver = WallpaperResultReceiver(this)
        findViewById<PluginTitleBar>(R.id.choose_wallpaper_tool_bar).setBackListener(object : PluginTitleBar.BackListener {
            override fun onBackClick() {
                finish()
            }
        })
        findViewById<CornerMaskView>(R.id.mask0).setOnClickListener {
            setSelectedIndex(0)
        }
        findViewById<CornerMaskView>(R.id.mask1).setOnClickListener {
            setSelectedIndex(1)
        }
        findViewById<CornerMaskView>(R.id.mask2).setOnClickListener {
            setSelectedIndex(2)
        }
        findViewById<CornerMaskView>(R.id.mask3).setOnClickListener {
            setSelectedIndex(3)
        }
        // Returning true marks the playback error as handled, so VideoView shows no error dialog,
        // and the broken preview is just hidden.
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).setOnErrorListener { _, _, _ ->
            findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).visibility = View.INVISIBLE
            true
        }
        // Each VideoView gets a listener that turns on looping once the media is prepared, so the
        // preview repeats endlessly.
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).setOnPreparedListener(VideoLoopPreparedListener)
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).setOnErrorListener { _, _, _ ->
            findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).visibility = View.INVISIBLE
            true
        }

        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).setOnPreparedListener(VideoLoopPreparedListener2)

        // The order matters: resolveWallpaperType must run first, because the saved JSON, the
        // broadcast and the statistic code all read wallpaperType and wallpaperResId.
        findViewById<RippleView>(R.id.choose_wallpaper_tv_confirm).setOnClickListener {
            if (clickThrottle.isFastClick()) return@setOnClickListener
            resolveWallpaperType()
            var setUm = 1

            try {
                // The choice is kept for the service's next start either way; a running service
                // also hears it at once.
                var wallpaperConfig = WallpaperConfig(wallpaperType, wallpaperResId)
                // The choice is saved before either branch below, so the service can read it
                // whether it is already running or still being set up by the picker.
                GeneralPreferences.getInstance()
                    .setString("key_wallpaper_res_data", Gson().toJson(wallpaperConfig))
                if (ActivateController.isLiveWallpaperSet()) {
                    LiveWallpaperService.sendSetWallpaperBroadcast(baseContext, wallpaperType, wallpaperResId)
                } else {
                    // Opens the system live-wallpaper picker preset to LiveWallpaperService;
                    // request code 1 is what onActivityResult checks for.
                    val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                    intent.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        ComponentName(packageName, LiveWallpaperService::class.java.canonicalName)
                    )
                    startActivityForResult(intent, 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Statistic code: index 2 gives 3 and index 3 gives 4. Otherwise wallpaper_error gives
            // 5, video gives 2 and anything else gives 1. For example, index 1 while
            // isVideoWallpaper is true and isGifWallpaper is false resolves to wallpaper_error, so
            // the code is 5.
            setUm = when (selectedIndex) {
                2 ->
                    3
                3 ->
                    4
                else -> when {
                    wallpaperResId == R.drawable.wallpaper_error -> 5
                    wallpaperType == 1 -> 2
                    else -> 1
                }
            }
            WallpaperStatistics.reportAction("", setUm)

        }

        findViewById<TextView>(R.id.choose_wallpaper_tv_next_time).setOnClickListener {
            if (clickThrottle.isFastClick()) return@setOnClickListener
            WallpaperStatistics.reportAction("", -1)
            goToNextScreen()
        }
    }

    /**
     * Slots 0 and 1 swap content depending on initData's outcome, so the same index can mean a
     * different wallpaper. Index 0 is the video when isVideoWallpaper is set, otherwise the system
     * image (type 3). Index 1 is the reverse. Slots 2 and 3 are fixed images. An index outside 0
     * to 3 leaves the previous values untouched.
     */
    private fun resolveWallpaperType() {
//        值	动态壁纸类型
//        0	无效
//        1	视频
//        2	图片
//        3	gif图片
        when (selectedIndex) {
            // If neither flag is set, for instance while the Glide load is still pending, slot 0
            // falls back to the static wallpaper_error image.
            0 -> {
                if (isVideoWallpaper) {
                    wallpaperType = 1
                    wallpaperResId = R.raw.wallpaper_2_0
                } else if (isGifWallpaper) {
                    wallpaperType = 3
                    wallpaperResId = -1
                } else {
                    wallpaperType = 2
                    wallpaperResId = R.drawable.wallpaper_error
                }
            }
            1 -> {
                if (isVideoWallpaper) {
                    // isGifWallpaper can already be true here, because initData sets it before
                    // loading a saved file whose load later failed; slot 1 is then reported as the
                    // gif type.
                    if (isGifWallpaper) {
                        wallpaperType = 3
                        wallpaperResId = -1
                    } else {
                        wallpaperType = 2
                        wallpaperResId = R.drawable.wallpaper_error
                    }
                } else {
                    wallpaperType = 1
                    wallpaperResId = R.raw.wallpaper_2_0
                }
            }
            2 -> {
                wallpaperType = 2
                wallpaperResId = R.drawable.wallpaper_3
            }
            3 -> {
                wallpaperType = 2
                wallpaperResId = R.drawable.wallpaper_4
            }
        }
        DebugLog.d("Tag_ChooseWallpaper", "当前选中的壁纸：type = ${wallpaperType}resId = ${wallpaperResId}")
    }

    /**
     * getWallpaperInfo returns null when no live wallpaper is active, so the current static
     * wallpaper can be loaded directly. When it does load, it is also saved to disk. When a live
     * wallpaper is active, the copy saved earlier is shown if it exists. Every failure falls back
     * to playFirstVideo.
     */
    override fun initData() {
        val wallpaperManager = WallpaperManager.getInstance(baseContext)
        val wallpaperInfo = wallpaperManager.wallpaperInfo
        val videoPathPrefixName = "android.resource://$packageName" + "/"

        if (null == wallpaperInfo) {

            GlideHelper.withContext(baseContext).load(wallpaperManager.getDrawable())
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        if (!isActivityUnusable(this@ChooseWallpaperActivity)) {
                            playFirstVideo(videoPathPrefixName)
                        }
                        // Returning true tells Glide the failure is handled, so the target's own
                        // error handling is not run.
                        return true
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        if (!isActivityUnusable(this@ChooseWallpaperActivity)) {
                            playSecondVideo(videoPathPrefixName)
                            saveWallpaperFile(wallpaperManager.getDrawable())
                            isGifWallpaper = true
                        }
                        // Returning false lets Glide go on to place the drawable into the
                        // ImageView.
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper1))

        } else {
            if (FileUtil.fileExists(wallpaperPath)) {
                // Set before the load starts, so it stays true even if the load fails and
                // playFirstVideo runs.
                isGifWallpaper = true
                // Both caches are skipped, so a file rewritten at the same path is decoded fresh
                // rather than served from an earlier decode.
                GlideHelper.withActivity(this).load(wallpaperPath)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            if (!isActivityUnusable(this@ChooseWallpaperActivity)) {
                                playFirstVideo(videoPathPrefixName)
                            }
                            return true
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            if (!isActivityUnusable(this@ChooseWallpaperActivity)) {
                                isGifWallpaper = true
                                playSecondVideo(videoPathPrefixName)
                            }
                            return false
                        }
                    })
                    .into(findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper1))
            } else {
                playFirstVideo(videoPathPrefixName)
            }
        }
    }

    /**
     * Used when slot 0 shows a wallpaper image: the video moves to slot 1's VideoView, with slot
     * 1's ImageView and slot 0's VideoView hidden. Slots 2 and 3 are loaded here too.
     */
    private fun playSecondVideo(videoPathPrefixName: String) {
        isVideoWallpaper = false
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper2).visibility = View.INVISIBLE
        DebugLog.d("Tag_ChooseWallpaper", "获取系统壁纸成功")
        var videoPath = videoPathPrefixName + R.raw.wallpaper_2_0
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).setVideoPath(videoPath)
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).start()

        val lifecycleOwner: FragmentActivity = this
        GlideHelper.withActivity(lifecycleOwner).load(R.drawable.wallpaper_3).into(findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper3))
        GlideHelper.withActivity(lifecycleOwner).load(R.drawable.wallpaper_4).into(findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper4))
    }

    /**
     * Used when no wallpaper image is available: slot 0's VideoView plays over its hidden
     * ImageView, and slot 1 shows the static wallpaper_error image instead of video.
     */
    private fun playFirstVideo(videoPathPrefixName: String) {
        isVideoWallpaper = true

        DebugLog.d("Tag_ChooseWallpaper", "")
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper1).visibility = View.INVISIBLE
        var videoPath = videoPathPrefixName + R.raw.wallpaper_2_0
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).setVideoPath(videoPath)
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).start()

        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper2).visibility = View.VISIBLE
        GlideHelper.withContext(baseContext).load(R.drawable.wallpaper_error).into(findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper2))
        GlideHelper.withContext(baseContext).load(R.drawable.wallpaper_3).into(findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper3))
        GlideHelper.withContext(baseContext).load(R.drawable.wallpaper_4).into(findViewById<ImageView>(R.id.choose_wallpaper_iv_wallpaper4))
    }

    /**
     * Restarts only the VideoView that initData chose, mirroring onPause.
     */
    override fun onResume() {
        super.onResume()
        registerReceiver(resultReceiver, IntentFilter("action_set_wallpaper_result"))
        if (isVideoWallpaper) {
            findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).start()
        } else {
            findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).start()
        }
        if ("0" == entrance) {
            // In the guided flow, the skip option appears only after 5000 ms; onDestroy removes
            // this callback if the screen closes first.
            handler.postDelayed({ findViewById<TextView>(R.id.choose_wallpaper_tv_next_time).visibility = View.VISIBLE }, 5000)
        }
        // Starts work on a pool thread so it does not block the resume path.
        ThreadManager.executeInPool(Runnable {
            AbTestManager.init(applicationContext)
            SceneZipManager.getInstance()
        })
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; the receiver is never left registered while
        // paused.
        unregisterReceiver(resultReceiver)
        if (isVideoWallpaper) {
            findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).pause()
        } else {
            findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).pause()
        }
    }

    override fun onDestroy() {
        resultReceiver = null
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper1).stopPlayback()
        findViewById<VideoView>(R.id.choose_wallpaper_vv_wallpaper2).stopPlayback()
        // Drops the pending "next time" reveal so it cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null)
        disposable?.dispose()
        disposable = null
        super.onDestroy()
    }

    /**
     * Success is accepted either from RESULT_OK or when ActivateController.isLiveWallpaperSet()
     * reports true, whatever result code the picker returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && (resultCode == Activity.RESULT_OK || ActivateController.isLiveWallpaperSet())) {
            ToastUtil.show("壁纸设置成功")
            goToNextScreen()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 跳转至下一个页面
     */
    private fun goToNextScreen() {
        // "0" opens MainActivity before finishing, and "1" and "2" only finish. Any other entrance
        // value leaves the screen open.
        when (entrance) {
            "0" -> {
                MainActivity.start(this, 0, 0)
                finish()
            }
            "1" -> {
                finish()
            }
            "2" -> {
                finish()
            }
        }
    }

    /**
     * Builds the agreement template with the privacy-policy phrase after a newline, then appends
     * the agreement phrase. The newline is kept only when the one-line text would not fit. Each
     * phrase is then made a clickable link.
     */
    private fun showPrivacyText() {
        val agreement = resources.getString(R.string.keyboard_agreement_text)
        val privacyPolicy = resources.getString(R.string.keyboard_privacy_policy_text)
        val text1 = resources.getString(R.string.keyboard_agreement_pro_text, "\n" + privacyPolicy).toString()
        var text = text1 + agreement
        if (!isTextTooWide(text)) {
            text = text.replace("\n", "")
        }

        val spannableString = SpannableString(text)
        setProtocolUrlSpan(spannableString, privacyPolicy, "http://docs.example/privacy_statement.html")
        setProtocolUrlSpan(spannableString, agreement, "http://docs.example/service_terms.html")
        findViewById<TextView>(R.id.choose_wallpaper_tv_tips).text = spannableString
        findViewById<TextView>(R.id.choose_wallpaper_tv_tips).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * When the protocol_text_single_line resource is true, this always returns false. Otherwise it
     * measures the text with the protocol text size and compares it with the screen width minus
     * ScreenUtil.dpToPx(16f). For example, if that padding is 48 and screenWidth is 1080, a text
     * measuring 1100 px returns true.
     */
    private fun isTextTooWide(text: String): Boolean {
        val displayLineCount = resources.getBoolean(R.bool.protocol_text_single_line)
        if (!displayLineCount) {
            val paint = Paint()
            val protocolTextSize = resources.getDimension(R.dimen.keyboard_protocoltext_size)
            paint.textSize = protocolTextSize
            val protocolTextWidth = paint.measureText(text).toInt()
            val padding: Int = ScreenUtil.dpToPx(2 * 8f)

            if (protocolTextWidth > ScreenUtil.screenWidth - padding) {
                return true
            }
        }
        return false
    }

    /**
     * Only the first occurrence of the phrase gets the link, the colour 0x4C000000 (black at alpha
     * 0x4C, about 30%) and the underline, all over the same range. A phrase that is not found, or
     * empty text, leaves the string unchanged.
     */
    private fun setProtocolUrlSpan(spannableString: SpannableString, url: String, uri: String) {
        val tempStr = spannableString.toString()
        if (TextUtils.isEmpty(tempStr)) {
            return
        }
        val start = tempStr.indexOf(url)
        val end = start + url.length
        if (start != -1) {
            val end2 = end
            spannableString.setSpan(object : URLSpan(uri) {}, start, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(0x4C000000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The mask's margins come from the preview's measured size minus maskMargin. For example, a
     * 300×500 px preview with a 36 px margin gives topMargin 464 and leftMargin 264.
     */
    private fun alignMask(view: View, mask: ImageView, maskMargin: Int) {
        val params = mask.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = view.height - maskMargin
        params.leftMargin = view.width - maskMargin
        mask.layoutParams = params
    }

    /**
     * Clears the highlight of the previous slot, highlights the new one, and records the index. An
     * index outside 0 to 3 only clears the old highlight, yet is still stored.
     */
    private fun setSelectedIndex(index: Int) {
        if (selectedIndex == index) {
            return
        }
        when (selectedIndex) {
            0 -> {
                findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img1).visibility = View.INVISIBLE
                findViewById<CornerMaskView>(R.id.mask0).resetColor()
            }
            1 -> {
                findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img2).visibility = View.INVISIBLE
                findViewById<CornerMaskView>(R.id.mask1).resetColor()
            }
            2 -> {
                findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img3).visibility = View.INVISIBLE
                findViewById<CornerMaskView>(R.id.mask2).resetColor()
            }
            3 -> {
                findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img4).visibility = View.INVISIBLE
                findViewById<CornerMaskView>(R.id.mask3).resetColor()
            }
        }
        when (index) {
            0 -> {
                findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img1).visibility = View.VISIBLE
                findViewById<CornerMaskView>(R.id.mask0).highlight()
            }
            1 -> {
                findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img2).visibility = View.VISIBLE
                findViewById<CornerMaskView>(R.id.mask1).highlight()
            }
            2 -> {
                findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img3).visibility = View.VISIBLE
                findViewById<CornerMaskView>(R.id.mask2).highlight()
            }
            3 -> {
                findViewById<ImageView>(R.id.choose_wallpaper_iv_mask_img4).visibility = View.VISIBLE
                findViewById<CornerMaskView>(R.id.mask3).highlight()
            }
        }
        selectedIndex = index
    }

    override fun getLayoutId(): Int {
        return R.layout.choose_wallpaper_activity
    }

    /**
     * 把系统壁纸保存到本地
     */
    private fun saveWallpaperFile(wallpaper: Drawable) {
        disposable = Single.create<Boolean> {
            val path = BitmapLoader.saveBitmap(drawableToBitmap(wallpaper), getWallpaperPath())
            if (!TextUtils.isEmpty(path)) {
                it.onSuccess(true)
                DebugLog.d("Tag_ChooseWallpaper", "" + path)
            }else{
                it.onSuccess(false)
                DebugLog.d("Tag_ChooseWallpaper", "")
            }
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * Draws the drawable at its intrinsic size. Non-opaque drawables use ARGB_8888 to keep alpha,
     * and opaque ones use RGB_565, which takes 2 bytes per pixel instead of 4.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888
            else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }

    companion object {

        /**
         * Computed once when the companion initializes, which also creates the directory; initData
         * reads this path to decide whether a saved copy exists.
         */
        private val wallpaperPath: String = computeWallpaperDir() + File.separator + "wallpaper.png"

        fun getWallpaperPath(): String = wallpaperPath

        fun start(context: Context, entrance: String) {
            context.startActivity(createLaunchIntent(context, entrance))
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context such as the
         * application.
         */
        fun createLaunchIntent(context: Context, entrance: String): Intent {
            val intent = Intent(context, ChooseWallpaperActivity::class.java)
            intent.putExtra("key_wallpaper_show_entrance", entrance)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        /**
         * 计算壁纸存放目录
         */
        private fun computeWallpaperDir(): String {
            val context = CoolKeyboardApplication.getAppContext()
            val dir: File?
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                dir = context.getExternalFilesDir("")
            } else {
                dir = context.getFilesDir()
            }
            var stickerDirPath = dir.toString() + File.separator + "wallpaper"
            val stickerDir = File(stickerDirPath)
            if (!stickerDir.exists()) {
                stickerDir.mkdirs()
            }
            return stickerDirPath
        }
    }

    private object VideoLoopPreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mediaPlayer: MediaPlayer) {
            mediaPlayer.isLooping = true
        }
    }

    private object VideoLoopPreparedListener2 : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mediaPlayer: MediaPlayer) {
            mediaPlayer.isLooping = true
        }
    }

    /**
     * 申明在全局，避免内存泄漏
     */
    private class WallpaperResultReceiver(activity: ChooseWallpaperActivity) : BroadcastReceiver() {

        /**
         * Holds the activity weakly, so a registered receiver does not keep a destroyed activity
         * alive.
         */
        private var activityRef: WeakReference<ChooseWallpaperActivity>? = null

        init {
            activityRef = WeakReference(activity)
        }

        /**
         * Any non-null intent shows the toast. Navigation happens only if
         * ActivateController.isLiveWallpaperSet() reports true and the activity is still
         * referenced.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            DebugLog.d("Tag_ChooseWallpaper", "onReceive")
            if (null != intent) {
                var activity = this@WallpaperResultReceiver.activityRef!!.get()
                if (ActivateController.isLiveWallpaperSet() && null != activity) {
                    activity.goToNextScreen()
                }
                ToastUtil.show("壁纸设置成功")
            }
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older versions only
     * isFinishing is checked.
     */
    private fun isActivityUnusable(activity: Activity?): Boolean {
        return activity == null || activity!!.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity!!.isDestroyed
    }
}
