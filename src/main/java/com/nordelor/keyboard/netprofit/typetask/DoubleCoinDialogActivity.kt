/*
 * A full-screen dialog that shows the coins earned and offers to double them through a reward
 * video ad. The coin count comes from the launching intent, and a win statistic is sent on
 * creation. A banner ad is shown at once if one is ready; otherwise a listener is registered and
 * shows the banner when loading finishes. Timed posts reveal the animation and the close button.
 * onDestroy cancels those posts, drops the listener and releases the banner.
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
import com.nordelor.keyboard.ad.coin_double_banner.CoinDoubleBannerAd
import com.nordelor.keyboard.ad.reward2.RewardVideoAdMgr
import com.nordelor.keyboard.base.BaseActivity
import com.lezhuan.luckykeyboard.R

class DoubleCoinDialogActivity : BaseActivity() {

    /**
     * This flag makes startAnimations run only once, so later onResume calls do not post the
     * reveals again.
     */
    private var animationStarted = false
    private val handler = Handler(Looper.getMainLooper())

    companion object Launcher {
        fun start(context: Context, coinNum: Int) {
            var intent = Intent(context, DoubleCoinDialogActivity::class.java);
            intent.putExtra("coin_num", coinNum);
            // Started from the keyboard (a service), which has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coin_double_dialog)
        initViews()

        TypeTaskStatistics.sender.sendWinStatistic()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.image_close).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.image_double_coin).setOnClickListener {
            TypeTaskStatistics.sender.sendDoubleStatistic()
            // The value 5 is passed to the reward ad loader as its reward type. This activity is
            // given as the context for that load.
            RewardVideoAdMgr.instance.loadRewardAd(this@DoubleCoinDialogActivity, 5)
        }

        // When the extra is missing, the text reads "+0".
        val coinNum = "+" + intent.getIntExtra("coin_num", 0)
        val textView = findViewById<TextView>(R.id.coin_double_dlg_tv_coin)
        textView.text = coinNum

        // When showAd reports that nothing was shown, the listener is added before loadAd so the
        // load result is not missed.
        val done = CoinDoubleBannerAd.getInstance().showAd(findViewById(R.id.fl_ad_content), null)
        if (!done) {
            CoinDoubleBannerAd.getInstance().addAdListener(bannerAdListener)
            CoinDoubleBannerAd.getInstance().loadAd(this)
        }
    }

    override fun onResume() {
        super.onResume()
        startAnimations()
    }

    /**
     * The back key does nothing, so the close image is the only way out. It is made visible 3 s
     * after the first resume.
     */
    override fun onBackPressed() {}

    private fun startAnimations() {
        if (animationStarted) {
            return
        }
        // After the first resume, the animation starts at 1000 ms and the close image appears at
        // 3000 ms.
        handler.postDelayed(Runnable {
            findViewById<LottieAnimationView>(R.id.lottie_animation).run {
                playAnimation()
                visibility = View.VISIBLE
            }
        }, 1000)

        handler.postDelayed(Runnable { findViewById<ImageView>(R.id.image_close).visibility = View.VISIBLE }, 3000)
        animationStarted = true
    }

    /**
     * The listener is nullable so onDestroy can drop this activity's reference to it.
     */
    private var bannerAdListener: AdLifeCycle? = object : AdLoadListener() {
        override fun onAdLoaded(i: Int, data: AdSource, loadFromMemory: Boolean, configuration: AdConfiguration) {
            CoinDoubleBannerAd.getInstance().showAd(findViewById(R.id.fl_ad_content), null)
        }
    }

    override fun onDestroy() {

        // Pending reveals are removed so they do not run against a destroyed activity.
        handler.removeCallbacksAndMessages(null)

        CoinDoubleBannerAd.getInstance().removeAdListener(bannerAdListener)
        bannerAdListener = null
        // The container is emptied before the banner is released.
        findViewById<FrameLayout>(R.id.fl_ad_content)?.removeAllViews()
        CoinDoubleBannerAd.getInstance().releaseAd()

        super.onDestroy()
    }

}
