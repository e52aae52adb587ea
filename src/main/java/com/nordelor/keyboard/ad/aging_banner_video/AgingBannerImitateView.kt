/*
 * Hosts one ad either as a banner-like layout built from a feed ad or as a ready-made express
 * view. bindAd clears the inner container, keeps the close listener and branches on the source
 * type. For one type it goes through bindFeedAd, which picks the single-image or group layout by
 * image mode. That layout is inflated into adContainer and filled with text and Glide-loaded
 * images; adContainer becomes the click area, and the close view is wired to the stored listener.
 * InteractionListener forwards both kinds of click to FeedAdData.notifyClicked. setCloseRatio only
 * has an effect after a drawn layout has been bound, because that is where closeView gets set.
 */
package com.nordelor.keyboard.ad.aging_banner_video

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.nordelor.keyboard.ad.adsdk.AdCloseListener
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.FeedAdData
import com.nordelor.keyboard.ad.adsdk.result.NativeExpressAdSource
import com.nordelor.keyboard.ad.setting_banner.AdControlCloseView
import com.nordelor.keyboard.ad.setting_banner.CloseRatioReceiver
import com.nordelor.keyboard.gif.GlideHelper
import com.sylario.coolkeyboard.base.utils.DensityUtils
import com.sylario.coolkeyboard.base.utils.LogUtils2
import com.lezhuan.luckykeyboard.R

/**
 * Description : 仿banner样式的信息流广告容器
 */
class AgingBannerImitateView(
        private val mContext: Context,
        attrs: AttributeSet? = null)
    : FrameLayout(mContext, attrs), CloseRatioReceiver {

    /**
     * Inner container from setting_flow_ad_container; every layout or express view is added here,
     * never directly to this FrameLayout.
     */
    private val adContainer: ConstraintLayout
    /**
     * Replaced on each bindAd call; the close button reads it when clicked, so the most recent
     * listener is used.
     */
    private var closeListener: AdCloseListener? = null

    // 关闭按钮
    private var closeView: AdControlCloseView? = null

    init {
        inflate(mContext, R.layout.setting_flow_ad_container, this)
        adContainer = findViewById(R.id.ad_container)
    }

    /**
     * Returns false on null or an unrecognised type. Example: type 101 with image mode 3 makes
     * bindFeedAd set GONE, so the visibility check below yields false. Type 121 always returns
     * true once added.
     */
    fun bindAd(adSource: AdSource?, listener: AdCloseListener): Boolean {
        if (adSource == null) {
            return false
        }
        // Clearing first keeps repeated binds from stacking layouts in the container.
        adContainer.removeAllViews()
        closeListener = listener

        when {
            adSource.type == 101 -> {
                visibility = View.VISIBLE
                bindFeedAd(adSource as FeedAdData)
                return visibility == View.VISIBLE
            }
            adSource.type == 121 -> {
                visibility = View.VISIBLE
                val expressSource = adSource as NativeExpressAdSource
                expressSource.addToContainer(adContainer, null)
                return true
            }
            else -> return false
        }
    }

    private fun bindFeedAd(feedAd: FeedAdData) {
        val ttFeedAd = feedAd.ttFeedAd
        // Only image modes 2 and 4 are laid out; any other mode hides the whole view, and bindAd
        // then returns false.
        when (ttFeedAd.imageMode) {
            2 -> {
                LogUtils2.log(LOG_TAG, "绑定广告类型--单图")
                bindSingleImage(feedAd)
            }
            4 -> {
                LogUtils2.log(LOG_TAG, "绑定广告类型--组图")
                bindGroupImages(feedAd)
            }
            else -> {
                LogUtils2.log(LOG_TAG, "不支持的广告类型，隐藏广告布局")
                visibility = View.GONE
            }
        }
    }

    private fun bindSingleImage(feedAd: FeedAdData) {
        val ttFeedAd = feedAd.ttFeedAd
        // Inflating with adContainer as root attaches the layout there, so the findViewById
        // lookups below search the new layout.
        inflate(mContext, R.layout.aging_imitate_banner_small_layout, adContainer)
        val title: TextView = adContainer.findViewById(R.id.aging_banner_ad_tv_title)
        val content: TextView = adContainer.findViewById(R.id.aging_banner_ad_tv_description)
        val img: ImageView = adContainer.findViewById(R.id.aging_banner_ad_iv_img)
        val imgSmall: ImageView = adContainer.findViewById(R.id.aging_banner_ad_iv_img_small)
        // Kept in the field so setCloseRatio can resize it later; the group layout does the same.
        closeView = adContainer.findViewById(R.id.aging_banner_ad_close_view)
        bindCommonViews(feedAd, ttFeedAd, title, content, closeView!!)

        // 绑定图片
        val adIcon = ttFeedAd.icon
        // The icon goes to the small image view, and the first entry of imageList to the large
        // one.
        if (adIcon != null && adIcon.isValid) {
            GlideHelper.withContext(mContext)
                    .load(adIcon.imageUrl)
                    .into(imgSmall)
        }

        // A null or empty list, or an invalid first image, leaves the large image view without a
        // picture.
        if (ttFeedAd.imageList != null && ttFeedAd.imageList.size > 0) {
            val adImg = ttFeedAd.imageList[0]
            if (adImg != null && adImg.isValid) {
                GlideHelper.withContext(mContext)
                        .load(adImg.imageUrl)
                        .into(img)
            }
        }
    }

    private fun bindGroupImages(feedAd: FeedAdData) {
        val ttFeedAd = feedAd.ttFeedAd
        inflate(mContext, R.layout.aging_imitate_banner_group_layout, adContainer)
        val content: TextView = adContainer.findViewById(R.id.aging_banner_ad_tv_description)
        val title: TextView = adContainer.findViewById(R.id.aging_banner_ad_tv_title)
        val img1: ImageView = adContainer.findViewById(R.id.aging_banner_ad_iv_img1)
        val img2: ImageView = adContainer.findViewById(R.id.aging_banner_ad_iv_img2)
        val img3: ImageView = adContainer.findViewById(R.id.aging_banner_ad_iv_img3)
        val closeView: AdControlCloseView = adContainer.findViewById(R.id.aging_banner_ad_close_view)
        this.closeView = closeView
        // Title and description are passed in order, so each view of the group layout gets its
        // own text.
        bindCommonViews(feedAd, ttFeedAd, title, content, closeView)

        // 3张广告图
        if (ttFeedAd.imageList != null && ttFeedAd.imageList.size >= 3) {
            // With fewer than three images none are loaded. With three or more, each slot is
            // checked on its own, so one invalid image leaves only its own view empty.
            val adImg1 = ttFeedAd.imageList[0]
            val adImg2 = ttFeedAd.imageList[1]
            val adImg3 = ttFeedAd.imageList[2]
            if (adImg1 != null && adImg1.isValid) {
                GlideHelper.withContext(mContext)
                        .load(adImg1.imageUrl)
                        .into(img1)
            }
            if (adImg2 != null && adImg2.isValid) {
                GlideHelper.withContext(mContext)
                        .load(adImg2.imageUrl)
                        .into(img2)
            }
            if (adImg3 != null && adImg3.isValid) {
                GlideHelper.withContext(mContext)
                        .load(adImg3.imageUrl)
                        .into(img3)
            }
        }
    }

    /**
     * Sets the texts, makes adContainer the click area for the feed ad and routes the close button
     * to closeListener.
     */
    private fun bindCommonViews(feedAd: FeedAdData, ttFeedAd: TTFeedAd, titleView: TextView, descriptionView: TextView, closeButton: AdControlCloseView) {
        // 标题
        titleView.text = ttFeedAd.title
        // 描述
        descriptionView.text = ttFeedAd.description

        // 绑定广告点击View
        val clickViewList: MutableList<View> = ArrayList()
        // The whole container is the only view registered for clicks.
        clickViewList.add(adContainer)
        val creativeViewList: List<View> = ArrayList()
        ttFeedAd.registerViewForInteraction(adContainer, clickViewList, null,
                InteractionListener(feedAd))

        // The close click does not remove anything itself; what happens next is up to the
        // AdCloseListener given to bindAd.
        closeButton.setCloseListener(object : AdControlCloseView.CloseClickListener {
            override fun onCloseClick() {
                LogUtils2.log(LOG_TAG, "点击关闭广告")
                closeListener?.onClickClose()
            }
        })
    }

    /**
     * Both the plain click and the creative-button click count as a click on the feed ad; a show
     * is only logged.
     */
    class InteractionListener(private val feedAd: FeedAdData) : TTNativeAd.AdInteractionListener {
        override fun onAdClicked(view: View, ad: TTNativeAd?) {
            ad?.apply { LogUtils2.log(LOG_TAG, "广告${title}被点击") }
            feedAd.notifyClicked()
        }

        override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
            ad?.apply { LogUtils2.log(LOG_TAG, "广告${title}创意按钮被点击") }
            feedAd.notifyClicked()
        }

        override fun onAdShow(ad: TTNativeAd?) {
            ad?.apply { LogUtils2.log(LOG_TAG, "广告${title}展示") }
        }

    }

    /**
     * The default area of CLOSE_AREA_DEFAULT_DP is converted to pixels by DensityUtils and passed
     * with the ratio. With no bound layout, closeView is null and nothing changes.
     */
    override fun setCloseRatio(ratio: Int) {
        closeView?.setCloseSizeByRatio(DensityUtils.dpToPx(context, CLOSE_AREA_DEFAULT_DP.toFloat()), ratio)
    }

    companion object {
        private const val LOG_TAG = "AgingBanner"

        private const val CLOSE_AREA_DEFAULT_DP = 18
    }


}
