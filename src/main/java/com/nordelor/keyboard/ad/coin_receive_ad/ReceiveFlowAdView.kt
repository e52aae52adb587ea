/*
 * A FrameLayout that shows a coin-reward feed ad from the ad module inside an inner
 * ConstraintLayout. showAd routes by source type. Self-rendered feed ads go through bindFeedAd,
 * which picks a single-image or group-image layout by image mode and then fills text, images,
 * click tracking and the close button. Template ads are handed the container to add themselves.
 * The AdCloseListener given to showAd receives close clicks. Through CloseRatioReceiver,
 * setCloseRatio resizes the close view of the most recently bound self-rendered ad.
 */
package com.nordelor.keyboard.ad.coin_receive_ad

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTImage
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.nordelor.keyboard.ad.adsdk.AdCloseListener
import com.nordelor.keyboard.ad.adsdk.result.AdSource
import com.nordelor.keyboard.ad.adsdk.result.FeedAdData
import com.nordelor.keyboard.ad.adsdk.result.NativeExpressAdSource
import com.nordelor.keyboard.ad.setting_banner.AdControlCloseView
import com.nordelor.keyboard.ad.setting_banner.CloseRatioReceiver
import com.nordelor.keyboard.gif.GlideHelper
import com.sylario.coolkeyboard.base.utils.LogUtils
import com.lezhuan.luckykeyboard.R

/**
 * 领取金币信息流广告容器
 * 展示通过广告模块获取的信息流广告
 */
class ReceiveFlowAdView @JvmOverloads constructor(
        private val mContext: Context, attrs: AttributeSet? = null
) : FrameLayout(mContext, attrs), CloseRatioReceiver {

    /**
     * Filled from setting_flow_ad_container in init; cleared at the start of every non-null
     * showAd, so it holds at most one ad's views.
     */
    private val adContainer: ConstraintLayout
    /**
     * Stays null until a self-rendered feed ad with a supported image mode has been bound.
     */
    private var closeView: AdControlCloseView? = null
    /**
     * Replaced on each showAd; the close handler reads this field at click time, so the latest
     * listener is notified.
     */
    private var listener: AdCloseListener? = null

    init {
        View.inflate(mContext, R.layout.setting_flow_ad_container, this)
        adContainer = findViewById(R.id.ad_container)
    }

    /**
     * 显示广告（接收广告模块的AdSource）
     *
     * @param adSource 广告源数据
     * @param listener 关闭监听回调
     * @return 是否显示成功
     */
    fun showAd(adSource: AdSource?, listener: AdCloseListener): Boolean {
        // A null source returns false before the container, listener or visibility are touched.
        if (adSource == null) return false
        // The old ad's views are removed even when the new type turns out to be unsupported, which
        // leaves an empty container.
        adContainer.removeAllViews()
        this.listener = listener

        // 自渲染信息流广告
        if (adSource.type == 101) {
            setVisibility(View.VISIBLE)
            // The type code is taken to imply the class; a source whose type is 101 but is not
            // FeedAdData would throw ClassCastException here.
            val feedAdData = adSource as FeedAdData
            bindFeedAd(feedAdData)
            // Visibility is read again after binding, so the result reflects what bindFeedAd
            // decided rather than the VISIBLE set above.
            return visibility == View.VISIBLE
        }else if (adSource.type == 121) { // 模板信息流广告
            setVisibility(View.VISIBLE)
            val nativeExpressAdSource = adSource as NativeExpressAdSource
            // The second argument is passed as null; this branch never sets closeView, so
            // setCloseRatio does nothing until a self-rendered feed ad has been bound.
            nativeExpressAdSource.addToContainer(adContainer,null)
            // Returns true without checking what addToContainer did.
            return true
        }
        return false // 不支持的广告类型
    }

    /**
     * 绑定信息流广告
     */
    private fun bindFeedAd(feedAdData: FeedAdData) {
        val ttFeedAd = feedAdData.ttFeedAd
        val imageMode = ttFeedAd.imageMode

        // The SDK image mode selects which layout is inflated.
        when (imageMode) {
            2 -> { // 单图样式
                LogUtils.log("CoinReceiveBannerAd", "绑定广告类型--单图")
                bindSingleImage(feedAdData)
            }

            4 -> { // 组图样式
                LogUtils.log("CoinReceiveBannerAd","绑定广告类型--组图")
                bindGroupImages(feedAdData)
            }

            else -> { // 其他样式暂不处理
                LogUtils.log("CoinReceiveBannerAd","不支持的广告类型，隐藏广告布局")
                // The view is hidden, so showAd returns false.
                visibility = GONE
            }
        }
    }

    /**
     * 绑定单图样式
     */
    private fun bindSingleImage(feedAdData: FeedAdData) {
        val ad = feedAdData.ttFeedAd
        // With adContainer as root, the layout is attached to it and the returned view is the
        // container itself, so the lookups below search the whole container.
        val singleImageView = View.inflate(
                mContext,
                R.layout.receive_coin_imitate_banner_small_layout,
                adContainer
        )

        val titleTv = singleImageView.findViewById<TextView>(R.id.receive_coin_ad_tv_title)
        val descTv = singleImageView.findViewById<TextView>(R.id.receive_coin_ad_tv_description)
        val imageIv = singleImageView.findViewById<ImageView>(R.id.receive_coin_ad_iv_img)
        val imageSmallIv = singleImageView.findViewById<ImageView>(R.id.receive_coin_ad_iv_img_small)
        // Both the single-image and group layouts store their close view in the field;
        // setCloseRatio resizes the one bound most recently.
        closeView = singleImageView.findViewById(R.id.receive_coin_ad_close_view)

        // 绑定通用内容
        bindCommonViews(feedAdData, ad, titleTv, descTv, closeView!!)

        // The icon goes into the small image only when present and valid; otherwise that view
        // keeps its inflated state.
        ad.icon?.takeIf { it.isValid }?.let {
            GlideHelper.withContext(mContext)
                .load(it.imageUrl)
                .into(imageSmallIv)
        }

        // 加载图片
        ad.imageList?.takeIf { it.size > 0 }?.get(0)?.let { image ->
            (image as TTImage).takeIf { it.isValid }?.let {
                GlideHelper.withContext(mContext)
                    .load(it.imageUrl)
                    .into(imageIv)
            }
        }
    }

    /**
     * 绑定组图样式
     */
    private fun bindGroupImages(feedAdData: FeedAdData) {
        val ad = feedAdData.ttFeedAd
        val groupImageView = View.inflate(
                mContext,
                R.layout.receive_coin_imitate_banner_group_layout,
                adContainer
        )

        val titleTv = groupImageView.findViewById<TextView>(R.id.receive_coin_ad_tv_title)
        val descTv = groupImageView.findViewById<TextView>(R.id.receive_coin_ad_tv_description)
        val imageIv1 = groupImageView.findViewById<ImageView>(R.id.receive_coin_ad_iv_img1)
        val imageIv2 = groupImageView.findViewById<ImageView>(R.id.receive_coin_ad_iv_img2)
        val imageIv3 = groupImageView.findViewById<ImageView>(R.id.receive_coin_ad_iv_img3)
        // This local shadows the field; it is copied to the field on the next line so
        // setCloseRatio can reach it.
        val closeView: AdControlCloseView = groupImageView.findViewById(R.id.receive_coin_ad_close_view)
        this.closeView = closeView

        // 绑定通用内容
        bindCommonViews(feedAdData, ad, titleTv, descTv, closeView)

        // 加载图片
        ad.imageList?.takeIf { it.size >= 3 }?.let {
            (it[0] as TTImage?)?.takeIf { ttImage -> ttImage.isValid }?.let { image ->
                GlideHelper.withContext(mContext).load(image.imageUrl).into(imageIv1)
            }
            (it[1] as TTImage?)?.takeIf { ttImage -> ttImage.isValid }?.let { image ->
                GlideHelper.withContext(mContext).load(image.imageUrl).into(imageIv2)
            }
            (it[2] as TTImage?)?.takeIf { ttImage -> ttImage.isValid }?.let { image ->
                GlideHelper.withContext(mContext).load(image.imageUrl).into(imageIv3)
            }
        }
    }

    /**
     * 绑定单图/组图共有的视图内容
     */
    private fun bindCommonViews(
            feedAdData: FeedAdData,
            ad: TTFeedAd,
            titleTv: TextView,
            descTv: TextView,
            closeView: AdControlCloseView
    ) {
        titleTv.text = ad.title
        descTv.text = ad.description

        // 注册广告交互回调
        val clickViewList = ArrayList<View>().apply { add(adContainer) }
        val creativeViewList = ArrayList<View>()
        // The whole container is the click target, and clicks are reported back to feedAdData
        // through InteractionListener.
        ad.registerViewForInteraction(
                adContainer,
                clickViewList,
                null,
                InteractionListener(feedAdData)
        )

        // 关闭按钮点击事件
        closeView.setCloseListener(object : AdControlCloseView.CloseClickListener {
            // Forwards to whichever listener the last showAd stored; if none was stored, the click
            // is only logged.
            override fun onCloseClick() {
                LogUtils.log("CoinReceiveBannerAd","点击关闭广告")
                listener?.onClickClose()
            }
        })
    }

    /**
     * 更新关闭按钮比例
     */
    override fun setCloseRatio(ratio: Int) {
        // Posting defers the resize until the close view has been laid out, so its width is
        // measured; the field is read again when the runnable runs.
        closeView?.post {
            closeView!!.setCloseSizeByRatio(closeView!!.width, ratio)
        }
    }

    /**
     * 广告交互监听
     */
    private class InteractionListener(private val feedAd: FeedAdData) :
        TTNativeAd.AdInteractionListener {
        /**
         * A plain click and a creative click both call notifyClicked, so either counts as a click
         * on the ad source.
         */
        override fun onAdClicked(view: View, ad: TTNativeAd?) {
            ad?.let {
                LogUtils.log("CoinReceiveBannerAd","广告${it.title}被点击")
            }
            // 通知广告源被点击
            feedAd.notifyClicked()
        }

        override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
            ad?.let {
                LogUtils.log("CoinReceiveBannerAd","广告${it.title}创意按钮被点击")
            }
            // 通知广告源被点击
            feedAd.notifyClicked()
        }

        /**
         * Impressions are only logged; nothing is reported to feedAd.
         */
        override fun onAdShow(ad: TTNativeAd?) {
            ad?.let {
                LogUtils.log("CoinReceiveBannerAd","广告${it.title}展示")
            }
        }
    }
}
