/*
 * Hosts the turntable web page in a WebView built in code and exposes a LotteryWebBridge to its
 * script, handing it the TurntableCallback and TurntableView helpers created first. Two bus
 * subscriptions drive native work. A NetProfitEvent of type 8 queries an award and shows the coin
 * dialog, whose button tells the page to spin again, and each UserInfoEvent makes the bridge send
 * user info. Subscriptions are tied to the activity lifecycle, and back is blocked while the
 * bridge reports loading. onDestroy tears the web view down before releasing the bridge and the
 * helpers.
 */
package com.nordelor.keyboard.netprofit.h5

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.nordelor.keyboard.CoolKeyboardApplication
import com.nordelor.keyboard.common.util.ScreenUtil
import com.nordelor.keyboard.netprofit.event.NetProfitEvent
import com.nordelor.keyboard.netprofit.event.UserInfoEvent
import com.nordelor.keyboard.netprofit.h5.helper.TurntableCallback
import com.nordelor.keyboard.netprofit.h5.helper.TurntableView
import com.nordelor.keyboard.new_store.ui.money.MoneyView
import com.nordelor.keyboard.ui.frame.DebugLog
import com.sylario.coolkeyboard.base.rx.LifecycleDisposable
import com.sylario.coolkeyboard.base.rx.RxBusHelper
import com.lezhuan.luckykeyboard.R

class TurntableActivity : AppCompatActivity(), MoneyView {
    private var awardManager: TurntableCallback? = null
    private var turntableManager: TurntableView? = null
    private var webView: WebView? = null
    private var jsHandler: LotteryWebBridge? = null
    /**
     * Holds the award query subscriptions; it is registered with the lifecycle in onCreate so
     * pending queries end with the activity.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Read once when the activity is built, so a config change takes effect only on the next
     * launch; onPageFinished compares against this copy.
     */
    private val url: String = TurntableConfig.pageUrl

    override fun getActivity2(): Activity = this

    /**
     * These MoneyView callbacks toggle the loading overlay, and refresh only hides it.
     */
    override fun showLoading() {
        findViewById<RelativeLayout>(R.id.loading_view).visibility = View.VISIBLE
    }

    override fun refresh() {
        findViewById<RelativeLayout>(R.id.loading_view).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // Both helpers must exist before setupWebView, because the bridge receives them there; if
        // they were created later, the bridge would hold null.
        awardManager = TurntableCallback(applicationContext)
        awardManager?.init()

        turntableManager = TurntableView(applicationContext)
        turntableManager?.init()
        turntableManager?.load()

        setupWebView()

        // webView is set only by setupWebView, so the clients must be attached after it runs;
        // before that, the safe calls would skip without notice.
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Logs only when the finished page is the configured one, so redirects or pages
                // loading another address are ignored.
                if (TextUtils.equals(this@TurntableActivity.url, url)) {
                    DebugLog.logVerbose("Turntable", "onPageFinished")
                }
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {}

        // Events of type 8 bring up the coin reward dialog.
        val disposable =
                RxBusHelper.getInstance().toObservable(NetProfitEvent::class.java).subscribe { t ->
                    if (t.type == 8) {
                        loadCoinReward()
                    }
                }
        lifecycle.addObserver(LifecycleDisposable(disposable))

        // Loaded after the clients are attached, so the first page finish reaches the client
        // above.
        webView?.loadUrl(url)

        val disposable1 =
                CoolKeyboardApplication.getKeyboardManager().getNetProfitApi()
                        .observeEvents(UserInfoEvent::class.java)
                        .subscribe { jsHandler?.actionFromJs("FUN_GET_USER_INFO", "") }
        lifecycle.addObserver(LifecycleDisposable(disposable1))
        lifecycle.addObserver(LifecycleDisposable(disposables))

        findViewById<ImageButton>(R.id.back_button).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.back_text).setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // While the bridge reports loading, back is ignored, whether it comes from the system or
        // from the header button and text.
        if (jsHandler?.isLoading == true) {
            return
        }
        super.onBackPressed()
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun setupWebView() {
        webView = WebView(applicationContext)
        val rootView = findViewById<FrameLayout>(R.id.webview_container)
        // Index 0 places the web view beneath every other child of the container.
        rootView.addView(webView, 0)

        // addView gave the view the container's FrameLayout params, which extend
        // MarginLayoutParams, so the cast holds; the top margin pushes the page 50 dp down.
        val layoutParams = webView?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = ScreenUtil.dpToPx(50f)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        webView?.requestLayout()

        val settings = webView?.settings
        if (settings != null) {
            settings.javaScriptEnabled = true
            settings.savePassword = false
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
        }
        webView?.removeJavascriptInterface("searchBoxJavaBridge_")
        webView?.removeJavascriptInterface("accessibility")
        webView?.removeJavascriptInterface("accessibilityTraversal")

        // Not null here, because the view was created at the top of this method.
        jsHandler = LotteryWebBridge(webView!!, this@TurntableActivity, awardManager, turntableManager)
        webView?.addJavascriptInterface(jsHandler, "JavascriptHandler")
    }

    private fun loadCoinReward() {
        val disposable = CoolKeyboardApplication.getKeyboardManager().getNetProfitApi()
                .queryAward(30)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ profitResponse ->
                    val dialog = TurntableReceivedCoinDialog(this)
                    // A non-numeric amount makes parseInt throw inside onNext; RxJava routes that
                    // to the empty error handler, so no dialog appears and nothing is reported.
                    dialog.setCoinAmount(java.lang.Integer.parseInt(profitResponse.response.award.amount))
                            .setFirstButton("继续抽奖") { dialog, _ ->
                                dialog?.dismiss()
                                // Closing the dialog asks the page to start another spin.
                                jsHandler?.actionToJs("FUN_START_TURNLOTTERY", "")
                            }.show()
                }, { })
        // Tracked so that a query still in flight is disposed with the activity.
        disposables.add(disposable)
    }

    override fun onDestroy() {
        // The web view is released first, then the bridge and the two helpers it was given.
        releaseWebView()
        jsHandler?.dispose()
        turntableManager?.release()
        awardManager?.release()
        super.onDestroy()
    }

    private fun releaseWebView() {
        // Blanks the page and drops the history, the script interface and the clients, then
        // detaches the view from its parent before destroy; the field is then cleared so later
        // safe calls do nothing.
        webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView?.clearHistory()
        webView?.removeJavascriptInterface("JavascriptHandler")
        webView?.webChromeClient = null
        webView?.webViewClient = null
        val parent = webView?.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(webView)
        }
        webView?.destroy()
        webView = null
    }

    companion object Launcher {
        fun launch(context: Context) {
            // Starts the screen with no extras.
            val intent = Intent(context, TurntableActivity::class.java)
            context.startActivity(intent)
        }
    }
}
