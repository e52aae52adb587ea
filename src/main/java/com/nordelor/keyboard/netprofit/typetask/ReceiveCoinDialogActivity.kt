/*
 * A full-screen dialog that shows the coins received, from the launching intent, and sends a win
 * statistic on creation. A banner ad is shown at once if one is ready; otherwise a listener is
 * registered and shows the banner when loading finishes. The close button appears after a delay
 * and the back key is ignored. onDestroy cancels the timed posts, drops the listener and releases
 * the banner.
 */
package com.nordelor.keyboard.netprofit.typetask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.nordelor.keyboard.ad.adsdk.bean.AdConfiguration
import com.nordelor.keyboard.ad.adsdk.callback.AdLifeCycle
import com.nordelor.keyboard.ad.adsdk.listener.AdLoadListener
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.coin_receive_ad.CoinReceiveBannerAd
import com.nordelor.keyboard.base.BaseActivity
import com.lezhuan.luckykeyboard.R

class ReceiveCoinDialogActivity : BaseActivity() {

    private var animationStarted = false
    private val handler = Handler(Looper.getMainLooper())

    companion object Launcher {
        // No new-task flag is added here, so callers are expected to start this from an Activity
        // context.
        fun start(context: Context, coinNum: Int) {
            var intent = Intent(context, ReceiveCoinDialogActivity::class.java);
            intent.putExtra("coin_num", coinNum);
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.receive_coin_dialog)
        initViews()

        TypeTaskStatistics.sender.sendWinStatistic()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.receive_coin_dlg_iv_close).setOnClickListener {
            finish()
        }

        // When nothing was shown, the listener is added before the load starts so the loaded
        // banner is not missed.
        val done = CoinReceiveBannerAd.getInstance().showAd(findViewById(R.id.receive_coin_dlg_ad_content), null)
        if (!done) {
            CoinReceiveBannerAd.getInstance().addAdListener(bannerAdListener)
            CoinReceiveBannerAd.getInstance().loadAd(this)
        }

        val coinNum = "+" + intent.getIntExtra("coin_num", 0)
        val textView = findViewById<TextView>(R.id.receive_coin_dlg_tv_coin)
        textView.text = coinNum
    }

    override fun onResume() {
        super.onResume()
        startAnimations()
    }

    /**
     * The back key is ignored, so closing relies on the close image, which appears 3 s after the
     * first resume.
     */
    override fun onBackPressed() {}

    /**
     * The animationStarted flag keeps the 1000 ms animation post and the 3000 ms close-button post
     * from being repeated on later resumes.
     */
    private fun startAnimations() {
        if (animationStarted) {
            return
        }
        handler.postDelayed(Runnable {
            findViewById<LottieAnimationView>(R.id.receive_coin_dlg_lottie).run {
                playAnimation()
                visibility = View.VISIBLE
            }
        }, 1000)

        handler.postDelayed(Runnable { findViewById<ImageView>(R.id.receive_coin_dlg_iv_close).visibility = View.VISIBLE }, 3000)
        animationStarted = true
    }

    /**
     * The listener is nullable so onDestroy can unregister it and drop the reference.
     */
    private var bannerAdListener: AdLifeCycle? = object : AdLoadListener() {
        override fun onAdLoaded(i: Int, data: AdSource, loadFromMemory: Boolean, configuration: AdConfiguration) {
            CoinReceiveBannerAd.getInstance().showAd(findViewById(R.id.receive_coin_dlg_ad_content), null)
        }
    }

    override fun onDestroy() {

        // Pending posts are cancelled first, then the banner listener is removed, the container
        // emptied and the ad released.
        handler.removeCallbacksAndMessages(null)

        CoinReceiveBannerAd.getInstance().removeAdListener(bannerAdListener)
        bannerAdListener = null
        findViewById<FrameLayout>(R.id.receive_coin_dlg_ad_content)?.removeAllViews()
        CoinReceiveBannerAd.getInstance().releaseAd()

        super.onDestroy()
    }

}
