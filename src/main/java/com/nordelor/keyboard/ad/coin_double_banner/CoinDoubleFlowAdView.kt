/*
 * Shows one feed or native-express ad inside an inflated container and passes close clicks to a
 * listener. bindAd empties the container, stores the listener and branches on the source type.
 * Type 101 feed ads are drawn only in small-image mode, and any other mode hides the whole view.
 * Type 121 sources add their own view to the container. For feed ads, renderSingleImage inflates a
 * layout, fills in the title, description and first image, and registers the container as the
 * click area that reports to FeedInteractionListener. Its close view also receives the ratio
 * passed to setCloseRatio.
 */
package com.nordelor.keyboard.ad.coin_double_banner

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.TTAdConstant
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
import com.sylario.coolkeyboard.base.image.transform.RoundedCornersTransformation
import com.sylario.coolkeyboard.base.utils.LogUtils
import com.lezhuan.luckykeyboard.R
import java.util.ArrayList

class CoinDoubleFlowAdView : FrameLayout, CloseRatioReceiver {
    /**
     * Set only when a small-image feed ad is rendered; while it is null, setCloseRatio does
     * nothing.
     */
    private var closeView: AdControlCloseView? = null
    /**
     * The inner ad_container from setting_flow_ad_container; each bind empties it first.
     */
    private var container: ConstraintLayout

    @JvmOverloads
    constructor(mContext: Context, set: AttributeSet? = null) : super(mContext, set) {
        // Stored in a private property that shadows View's context getter; the class uses it for
        // inflation and Glide loading.
        context = mContext
        View.inflate(context, R.layout.setting_flow_ad_container, this)
        container = findViewById(R.id.ad_container)
    }

    private val context: Context
    private var listener: AdCloseListener? = null

    /**
     * Returns whether the ad is shown. For type 101 the result is the visibility after rendering,
     * so it is false when renderAd hid an unsupported mode. Type 121 always returns true. Null
     * returns false untouched, and other types return false after the container has already been
     * emptied.
     */
    fun bindAd(source: AdSource?, listener: AdCloseListener): Boolean {
        if (source == null) return false
        container.removeAllViews()
        this.listener = listener
        if (source.type == 101) {
            visibility = View.VISIBLE
            renderAd(source as FeedAdData)
            return visibility == View.VISIBLE
        } else if (source.type == 121) {
            visibility = View.VISIBLE
            val nativeExpressAdSource = source as NativeExpressAdSource
            nativeExpressAdSource.addToContainer(container, null)
            return true
        }
        return false
    }


    private fun renderAd(feedAd: FeedAdData) {
        // Only IMAGE_MODE_SMALL_IMG is rendered; any other mode sets the view to GONE, which
        // bindAd then reports as false.
        val ad = feedAd.ttFeedAd
        //仅支持单图广告，其余类型隐藏布局
        if (ad.imageMode != TTAdConstant.IMAGE_MODE_SMALL_IMG) {
            LogUtils.log("CoinDoubleBannerAd", "不支持的广告类型，隐藏广告布局")
            visibility = View.GONE
        } else {
            LogUtils.log("CoinDoubleBannerAd", "绑定广告类型--单图")
            renderSingleImage(feedAd)
        }
    }

    private fun renderSingleImage(feedAd: FeedAdData) {
        val ad = feedAd.ttFeedAd
        // Inflating with container as parent attaches the layout, so the lookups below find its
        // views inside container.
        View.inflate(context, R.layout.coin_double_imitate_banner_small_layout, container)
        val tvTitle = container.findViewById<TextView>(R.id.coin_double_ad_tv_title)
        val tvDesc = container.findViewById<TextView>(R.id.coin_double_ad_tv_description)
        val ivImg = container.findViewById<ImageView>(R.id.coin_double_ad_iv_img)
        closeView = container.findViewById(R.id.coin_double_ad_close_view)
        // The layout has to contain coin_double_ad_close_view, or the non-null assertion throws.
        bindViews(feedAd, ad, tvTitle, tvDesc, closeView!!)
        // The image loads only when the first list entry exists and is valid; otherwise ivImg
        // keeps what the layout gives it, and Glide applies rounded corners with radius 6.
        if (ad.imageList != null && ad.imageList.size > 0) {
            val image: TTImage? = ad.imageList[0]
            if (image != null && image.isValid) {
                GlideHelper.withContext(context).load(image.imageUrl)
                        .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(getContext(), 6)))
                        .into(ivImg)
            }
        }
    }

    /**
     * 绑定视图
     */
    private fun bindViews(feedAd: FeedAdData,
                          ad: TTFeedAd,
                          tvTitle: TextView,
                          tvDesc: TextView,
                          closeButton: AdControlCloseView) {
        //绑定显示标题
        tvTitle.text = ad.title
        //绑定显示内容
        tvDesc.text = ad.description

        //设置广告互动监听回调
        val clickViews = ArrayList<View>()
        // The whole container is the only registered click view, so a tap anywhere on the ad goes
        // to FeedInteractionListener.
        clickViews.add(container)
        ad.registerViewForInteraction(container, clickViews, null, FeedInteractionListener(feedAd))

        //关闭按钮的方法
        closeButton.setCloseListener(object : AdControlCloseView.CloseClickListener {
            override fun onCloseClick() {
                LogUtils.log("CoinDoubleBannerAd", "点击关闭广告")
                // Only the listener from the latest bindAd is notified; hiding or removing the
                // view is left to it.
                listener?.onClickClose()
            }

        })
    }

    override fun setCloseRatio(ratio: Int) {
        // post defers the resize to the view's message queue, so the width read is taken after the
        // pending layout pass.
        closeView?.post {
            closeView!!.setCloseSizeByRatio(closeView!!.width, ratio)
        }
    }

    /**
     * feed广告点击监听器
     */
    private class FeedInteractionListener constructor(private val feedAd: FeedAdData) : TTNativeAd.AdInteractionListener {

        override fun onAdClicked(view: View, ad: TTNativeAd?) {
            if (ad != null) {
                LogUtils.log("CoinDoubleBannerAd", "广告" + ad.getTitle() + "被点击")
            }
            // A click on the ad body and a click on the creative button both report through
            // notifyClicked; onAdShow only logs.
            feedAd.notifyClicked()
        }

        override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
            if (ad != null) {
                LogUtils.log("CoinDoubleBannerAd", "广告" + ad.getTitle() + "创意按钮被点击")
            }
            feedAd.notifyClicked()
        }

        override fun onAdShow(ad: TTNativeAd?) {
            if (ad != null) {
                LogUtils.log("CoinDoubleBannerAd", "广告" + ad.getTitle() + "展示")
            }
        }
    }
}
