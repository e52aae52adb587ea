/*
 * Renders one theme-list ad inside the container inflated from theme_flow_ad_container. bindAd
 * clears the container and chooses by ad type. Type 121 adds itself to the container. Type 101 is
 * a feed ad whose image mode picks the small, large or group layout, and video reuses the large
 * layout. Each feed layout goes through bindAdViews, which fills the title and description, makes
 * the whole container the click area, reports clicks to the AdSource and wires the close button to
 * the AdCloseListener with the bound position. An A/B test percentage can scale the close button's
 * size.
 */
package com.nordelor.keyboard.ad.theme_flow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.abtest.AbTestManager;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.FeedAdData;
import com.nordelor.keyboard.ad.adsdk.result.NativeExpressAdSource;
import com.nordelor.keyboard.ad.setting_banner.AdControlCloseView;
import com.nordelor.keyboard.gif.GlideHelper;
import com.sylario.coolkeyboard.base.utils.LogUtils2;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题信息流广告view
 */
public class FlowAdView extends FrameLayout {

    /**
     * Holds the layout of the current ad. Every non-null bind empties it first, so a recycled view
     * does not stack layouts from earlier ads.
     */
    ConstraintLayout container;
    private Context context;
    /**
     * Stored on each bind and read only when the close button is clicked, so a recycled view
     * reports to the listener from its latest bind.
     */
    private AdCloseListener closeListener;

    public FlowAdView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Inflates the container layout into this FrameLayout and looks up ad_container once; the bind
     * methods inflate their own layouts into that container.
     */
    public FlowAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.theme_flow_ad_container, this);
        container = findViewById(R.id.ad_container);
    }

    /**
     * 绑定广告
     *
     * @param adSource      广告源
     * @param position      广告位置
     * @param closeListener 关闭回调
     */
    public void bindAd(AdSource adSource, int position, AdCloseListener closeListener) {
        // A null ad returns before removeAllViews, so the previous content and close listener stay
        // in place.
        if (adSource == null) {
            return;
        }
        container.removeAllViews();
        this.closeListener = closeListener;
        // 101: 信息流广告, 121: 模板广告
        if (adSource.getType() == 101) {
            // The casts rely on type 101 sources being FeedAdData and type 121 sources being
            // NativeExpressAdSource.
            bindByImageMode((FeedAdData) adSource, position);
        } else if (adSource.getType() == 121) {
            ((NativeExpressAdSource) adSource).addToContainer(container, null);
        }
    }

    private void bindByImageMode(FeedAdData adData, int position) {
        TTFeedAd ttFeedAd = adData.getTTFeedAd();
        // Modes 16 and 2 share the small layout, and 5 reuses the large layout. Any other mode
        // leaves the container empty, because bindAd has already cleared it.
        int mode = ttFeedAd.getImageMode();

        switch (mode) {
            case 16: // 竖图
                LogUtils2.log("FlowAdView", "绑定广告类型--竖图");
                bindSmallImageAd(adData, position);
                break;
            case 2: // 小图
                LogUtils2.log("FlowAdView", "绑定广告类型--小图");
                bindSmallImageAd(adData, position);
                break;
            case 3: // 大图
                LogUtils2.log("FlowAdView", "绑定广告类型--大图");
                bindLargeImageAd(adData, position);
                break;
            case 4: // 组图
                LogUtils2.log("FlowAdView", "绑定广告类型--组图");
                bindGroupImageAd(adData, position);
                break;
            case 5: // 视频
                LogUtils2.log("FlowAdView", "绑定广告类型--视频");
                bindVideoAd(adData, position);
                break;
            default:
                // 其他类型不加载
                break;
        }
    }

    /**
     * The single image comes from the ad's icon, not from the image list. A missing or invalid
     * icon leaves the ImageView unloaded, while text and clicks are still bound.
     */
    private void bindSmallImageAd(FeedAdData adData, int position) {
        TTFeedAd ttFeedAd = adData.getTTFeedAd();
        inflate(context, R.layout.theme_flow_ad_small, container);
        TextView title = container.findViewById(R.id.title);
        TextView desc = container.findViewById(R.id.description);
        ImageView imageView = container.findViewById(R.id.img);
        AdControlCloseView closeView = container.findViewById(R.id.ad_control_close_view);
        bindAdViews(adData, ttFeedAd, position, title, desc, closeView);
        TTImage image = ttFeedAd.getIcon();
        if (image != null && image.isValid()) {
            GlideHelper.withContext(context).load(image.getImageUrl()).into(imageView);
        }
    }

    /**
     * Shows the first entry of the image list. A null or empty list binds only the text, the click
     * area and the close button.
     */
    private void bindLargeImageAd(FeedAdData adData, int position) {
        TTFeedAd ttFeedAd = adData.getTTFeedAd();
        inflate(context, R.layout.theme_flow_ad_large, container);
        TextView title = container.findViewById(R.id.title);
        TextView desc = container.findViewById(R.id.description);
        ImageView imageView = container.findViewById(R.id.img);
        AdControlCloseView closeView = container.findViewById(R.id.ad_control_close_view);
        bindAdViews(adData, ttFeedAd, position, title, desc, closeView);
        if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
            TTImage image = ttFeedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                GlideHelper.withContext(context).load(image.getImageUrl()).into(imageView);
            }
        }
    }

    /**
     * Inflates the large layout, hides its ImageView and shows video_container, which receives the
     * SDK's own view for the video.
     */
    private void bindVideoAd(FeedAdData adData, int position) {
        TTFeedAd ttFeedAd = adData.getTTFeedAd();
        inflate(context, R.layout.theme_flow_ad_large, container);
        TextView title = container.findViewById(R.id.title);
        TextView desc = container.findViewById(R.id.description);
        ImageView imageView = container.findViewById(R.id.img);
        imageView.setVisibility(GONE);
        ViewGroup videoContainer = container.findViewById(R.id.video_container);
        videoContainer.setVisibility(VISIBLE);
        AdControlCloseView closeView = container.findViewById(R.id.ad_control_close_view);
        bindAdViews(adData, ttFeedAd, position, title, desc, closeView);
        View videoView = ttFeedAd.getAdView();
        // The SDK view is detached from any previous parent before being attached here.
        if (videoView != null) {
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            // Empties the video container before adding, so it holds only this ad's view.
            videoContainer.removeAllViews();
            videoContainer.addView(videoView);
        }
    }

    /**
     * Needs at least 3 images in the list; with fewer, no image is loaded at all. When there are
     * enough, each of the first three is loaded only if it is non-null and valid.
     */
    private void bindGroupImageAd(FeedAdData adData, int position) {
        TTFeedAd ttFeedAd = adData.getTTFeedAd();
        inflate(context, R.layout.theme_flow_ad_group, container);
        TextView title = container.findViewById(R.id.title);
        TextView desc = container.findViewById(R.id.description);
        ImageView imageView1 = container.findViewById(R.id.img1);
        ImageView imageView2 = container.findViewById(R.id.img2);
        ImageView imageView3 = container.findViewById(R.id.img3);
        AdControlCloseView closeView = container.findViewById(R.id.ad_control_close_view);
        bindAdViews(adData, ttFeedAd, position, title, desc, closeView);
        if (ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() >= 3) {
            TTImage image1 = ttFeedAd.getImageList().get(0);
            TTImage image2 = ttFeedAd.getImageList().get(1);
            TTImage image3 = ttFeedAd.getImageList().get(2);
            if (image1 != null && image1.isValid()) {
                GlideHelper.withContext(context).load(image1.getImageUrl()).into(imageView1);
            }
            if (image2 != null && image2.isValid()) {
                GlideHelper.withContext(context).load(image2.getImageUrl()).into(imageView2);
            }
            if (image3 != null && image3.isValid()) {
                GlideHelper.withContext(context).load(image3.getImageUrl()).into(imageView3);
            }
        }
    }

    /**
     * 绑定通用的view，如标题、描述、关闭按钮
     */
    private void bindAdViews(FeedAdData adSource, TTFeedAd ttFeedAd, final int position, TextView titleTv, TextView descTv, AdControlCloseView closeView) {
        // 填充数据并注册点击区域
        titleTv.setText(ttFeedAd.getTitle());
        descTv.setText(ttFeedAd.getDescription());
        // The whole container is the only click view given to the SDK, so a tap anywhere on the ad
        // counts as a click; null is passed for the creative views.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(container);
        List<View> creativeViews = new ArrayList<>();
        // Both click callbacks report to the AdSource through notifyClicked. onAdShow only logs,
        // because FlowAdManager reports the show when it first pulls the ad.
        ttFeedAd.registerViewForInteraction(container, clickViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    LogUtils2.log("FlowAdView", "广告" + ad.getTitle() + "被点击");
                }
                // 汇报点击广告
                adSource.notifyClicked();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    LogUtils2.log("FlowAdView", "广告" + ad.getTitle() + "创意按钮被点击");
                }
                // 汇报点击广告
                adSource.notifyClicked();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    LogUtils2.log("FlowAdView", "广告" + ad.getTitle() + "展示");
                }
            }
        });
        // 关闭按钮点击
        closeView.setCloseListener(new AdControlCloseView.CloseClickListener() {
            @Override
            public void onCloseClick() {
                LogUtils2.log("FlowAdView", "点击关闭广告");
                // position is the value captured at bind time. With a null listener a close tap
                // only logs.
                if (closeListener != null) {
                    closeListener.onAdClosed(position);
                }
            }
        });
        // 按比例调整关闭按钮的点击区域
        float ratio = getCloseButtonRatio();
        // A ratio of 0, from a missing or unparsable value, keeps the layout's default size, and
        // so does a negative one. Example: a value of 150 gives 1.5, so a 40 px dimen becomes a 60
        // px close size, truncated to an int.
        if (ratio > 0) {
            int closeSize = (int) (getResources().getDimensionPixelSize(R.dimen.theme_flow_ad_close_btn_size) * ratio);
            closeView.setCloseSize(closeSize);
        }

    }

    /**
     * Reads A/B value 846 under "theme_banner" as a whole-number percentage and returns it divided
     * by 100. Empty text or text that is not an integer returns 0. Example: "80" gives 0.8, while
     * "1.5" fails Integer.valueOf and gives 0.
     */
    private float getCloseButtonRatio() {
        Context context = CoolKeyboardApplication.getAppContext();
        String ratioStr = AbTestManager.getInstance(context).getValue(846, "theme_banner");
        LogUtils2.log("FlowAdView", "拿到主题信息流关闭按钮点击区域比例：" + ratioStr);
        if (!TextUtils.isEmpty(ratioStr)) {
            int ratio;
            try {
                ratio = Integer.valueOf(ratioStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
            return ratio / 100f;
        }
        return 0;
    }

    /**
     * Implemented by the list owner; it receives the position passed to bindAd when the user taps
     * close.
     */
    public interface AdCloseListener {
        void onAdClosed(int position);
    }
}
