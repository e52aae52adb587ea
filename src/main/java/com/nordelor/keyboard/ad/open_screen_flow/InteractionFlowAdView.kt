/*
 * Shows one ad at a time inside a container inflated from open_screen_ad_container, and clears the
 * previous ad on each bind. bindAd chooses a path by the source's type. Feed ads go through
 * bindFeedAd, which inflates open_screen_flow_view and fills it according to the image mode.
 * Native express ads add themselves to the container. Both feed paths end in bindCommonViews,
 * which sets the text, makes the whole container the ad's click area and wires the close control.
 * Every click and close reports to the single stored OpenScreenFlowAdListener.
 */
package com.nordelor.keyboard.ad.open_screen_flow

import android.content.Context
import android.support.annotation.IntRange
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.FeedAdData
import com.nordelor.keyboard.ad.adsdk.result.NativeExpressAdSource
import com.nordelor.keyboard.ad.setting_banner.AdControlCloseView
import com.nordelor.keyboard.gif.GlideHelper
import com.sylario.coolkeyboard.base.utils.LogUtils2
import com.lezhuan.luckykeyboard.R

class InteractionFlowAdView : FrameLayout {

    /**
     * Parent of whatever ad is bound. It is cleared at the start of each bindAd, so only the
     * latest ad's views remain.
     */
    private val adContainer: ViewGroup
    /**
     * Replaced on each bindAd call that gets a non-null source. The click and close callbacks read
     * this field when they fire, so the newest listener receives every close event.
     */
    private var listener: OpenScreenFlowAdListener? = null
    /**
     * Close control of the last bound feed layout. It stays null until a feed ad has been bound,
     * so setCloseSizePercent does nothing before then.
     */
    private var closeView: AdControlCloseView? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Inflating into this view attaches the layout right away. That lets ad_container be found
        // on the next line, so the val adContainer can be assigned inside the constructor.
        View.inflate(context, R.layout.open_screen_ad_container, this)
        adContainer = findViewById(R.id.ad_container)
    }

    /**
     * Returns whether an ad was placed. A null source returns false without touching the container
     * or the listener. A type other than 101 or 121 still clears the container and stores the
     * listener, then returns false without changing visibility.
     */
    fun bindAd(adSource: AdSource?, listener: OpenScreenFlowAdListener): Boolean {
        var bindResult = false
        if (adSource == null) {
            return false
        }
        adContainer.removeAllViews()

        this.listener = listener
        // 101: feed ad, 121: native express ad
        if (adSource.type == 101) {
            visibility = View.VISIBLE
            // Relies on type 101 always being a FeedAdData; any other class throws
            // ClassCastException here.
            bindResult = bindFeedAd(adSource as FeedAdData)
        } else if (adSource.type == 121) {
            visibility = View.VISIBLE
            // The result is whatever addToContainer reports for this container.
            bindResult = (adSource as NativeExpressAdSource).addToContainer(adContainer, null)
        }

        return bindResult
    }

    /**
     * 绑定信息流广告
     */
    private fun bindFeedAd(feedAd: FeedAdData): Boolean {
        val ttFeedAd = feedAd.ttFeedAd

        val result: Boolean
        // Only modes 3 (bindLargeImageAd) and 5 (bindVideoAd) are bound, and both report success.
        // Any other mode hides this view and calls onAdClose at once, so the caller gets both a
        // false result and a close callback.
        when (ttFeedAd.imageMode) {
            3 -> {
                LogUtils2.log(TAG, "绑定广告类型--大图")
                bindLargeImageAd(feedAd)
                result = true
            }

            5 -> {
                LogUtils2.log(TAG, "绑定广告类型--视频")
                bindVideoAd(feedAd)
                result = true
            }
            else -> {
                LogUtils2.log(TAG, "当前广告类型不支持--" + ttFeedAd.imageMode)
                visibility = View.GONE
                listener?.onAdClose()
                result = false
            }
        }

        return result
    }

    /**
     * 绑定大图广告
     */
    private fun bindLargeImageAd(feedAd: FeedAdData) {
        val ttFeedAd = feedAd.ttFeedAd

        // Inflates into the container that bindAd just cleared, so the findViewById lookups below
        // find this copy's views.
        View.inflate(context, R.layout.open_screen_flow_view, adContainer)

        val tvTitle = adContainer.findViewById(R.id.open_screen_tv_title) as TextView
        val tvDesc = adContainer.findViewById(R.id.open_screen_tv_description) as TextView
        val imageView = adContainer.findViewById(R.id.open_screen_iv_img) as ImageView

        closeView = adContainer.findViewById(R.id.open_screen_control_close_view) as AdControlCloseView
        bindCommonViews(feedAd, ttFeedAd, tvTitle, tvDesc, closeView)

        // With no images, the title, description and click handling are still bound, but no
        // picture is loaded.
        if (ttFeedAd.imageList?.isNotEmpty() != true) {
            return
        }
        // Only the first image is loaded, and only when it reports itself valid.
        val image = ttFeedAd.imageList?.get(0)
        if (image?.isValid == true) {
            GlideHelper.withContext(context)
                    .load(image.imageUrl)
                    .into(imageView)
        }
    }

    /**
     * 绑定视频广告
     */
    private fun bindVideoAd(feedAd: FeedAdData) {
        val ttFeedAd = feedAd.ttFeedAd

        View.inflate(context, R.layout.open_screen_flow_view, adContainer)

        val tvTitle = adContainer.findViewById(R.id.open_screen_tv_title) as TextView
        val tvDesc = adContainer.findViewById(R.id.open_screen_tv_description) as TextView
        closeView = adContainer.findViewById(R.id.open_screen_control_close_view) as AdControlCloseView

        val imageView = adContainer.findViewById(R.id.open_screen_iv_img) as ImageView
        // INVISIBLE rather than GONE, so the image view keeps its layout space while the video
        // container is shown.
        imageView.visibility = View.INVISIBLE

        val videoContainer = adContainer.findViewById(R.id.open_screen_video_container) as FrameLayout
        videoContainer.visibility = View.VISIBLE

        val adView = ttFeedAd.adView
        // The SDK's view is added only when it has no parent, because addView throws for a child
        // that is already attached. If it is still attached elsewhere, the video container stays
        // empty.
        if (adView != null && adView.parent == null) {
            videoContainer.removeAllViews()
            videoContainer.addView(adView)
        }
        bindCommonViews(feedAd, ttFeedAd, tvTitle, tvDesc, closeView)
    }

    /**
     * 绑定通用的视图
     */
    private fun bindCommonViews(feedAd: FeedAdData, ttFeedAd: TTFeedAd, tvTitle: TextView, tvDesc: TextView, closeView: AdControlCloseView?) {
        tvTitle.text = ttFeedAd.title
        tvDesc.text = ttFeedAd.description

        // Only the container itself is registered as clickable, so a tap anywhere on the bound ad
        // counts as a click.
        val clickViews = mutableListOf<View>()
        clickViews.add(adContainer)
        ttFeedAd.registerViewForInteraction(adContainer, clickViews, null, object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, ad: TTNativeAd?) {
                ad?.let {
                    LogUtils2.log(TAG, "广告${it.title}被点击")
                }
                // Every click is reported to the FeedAdData first and then closes the ad through
                // the listener.
                feedAd.notifyClicked()
                listener?.onAdClose()
            }

            override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
                ad?.let {
                    LogUtils2.log(TAG, "广告${it.title}创意按钮被点击")
                }
                feedAd.notifyClicked()
                listener?.onAdClose()
            }

            // Impressions are only logged; nothing is reported to feedAd or the listener.
            override fun onAdShow(ad: TTNativeAd?) {
                ad?.let {
                    LogUtils2.log(TAG, "广告${it.title}展示")
                }
            }

        })

        // The close button only forwards to the listener; it neither hides this view nor clears
        // the container.
        closeView?.setCloseListener(object : AdControlCloseView.CloseClickListener {
            override fun onCloseClick() {
                listener?.onAdClose()
            }

        })
    }

    /**
     * Reads the base close size in pixels and passes it with percent to the close view. Nothing
     * happens while closeView is null, as for native express ads.
     */
    fun setCloseSizePercent(@IntRange(from = 0, to = 100) percent: Int) {
        val baseSize = resources.getDimensionPixelSize(R.dimen.open_screen_flow_btn_close_size)
        closeView?.setCloseSizeByRatio(baseSize, percent)
    }

    /**
     * The one callback for every way the ad ends: a feed ad click, the close button, or an
     * unsupported feed image mode.
     */
    interface OpenScreenFlowAdListener {
        fun onAdClose()
    }

    companion object {
        private const val TAG = "OpenScreenFlowAdMgr"
    }

}
