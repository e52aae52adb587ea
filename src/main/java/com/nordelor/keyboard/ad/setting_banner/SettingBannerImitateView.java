/*
 * Builds a settings-page banner from a cached ad. It inflates a container layout, fills it from
 * the ad and forwards close clicks to the caller's AdCloseListener. Type 101 ads are bound by hand
 * only in image mode 2, which inflates a small-image layout with title, description, thumbnail and
 * close button and registers the container for clicks. Type 121 ads add themselves to the
 * container. The close button is found per bind, so setCloseRatio only acts after a small-image ad
 * has been bound.
 */
package com.nordelor.keyboard.ad.setting_banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.nordelor.keyboard.ad.adsdk.AdCloseListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.FeedAdData;
import com.nordelor.keyboard.ad.adsdk.result.NativeExpressAdSource;
import com.nordelor.keyboard.gif.GlideHelper;
import com.sylario.coolkeyboard.base.image.transform.RoundedCornersTransformation;
import com.sylario.coolkeyboard.base.utils.LogUtils2;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页仿造banner广告
 */
public class SettingBannerImitateView extends FrameLayout implements CloseRatioReceiver {
    private AdCloseListener closeListener;
    /**
     * Kept for inflating the small layout and for loading the thumbnail.
     */
    private Context context;
    /**
     * Null until bindSmallImage finds it in the inflated layout.
     */
    private AdControlCloseView closeView;   //关闭按钮
    private ConstraintLayout adContainer;

    public SettingBannerImitateView(@NonNull Context context) {
        this(context, null);
    }

    public SettingBannerImitateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.setting_flow_ad_container, this);
        adContainer = findViewById(R.id.ad_container);
    }

    /**
     * A null ad returns false without touching the view. Otherwise the container is emptied and
     * the listener replaced; types other than 101 and 121 return false with an empty container and
     * visibility left unchanged.
     */
    public boolean showAd(AdSource cache, AdCloseListener listener) {
        boolean result = false;
        if (cache == null) {
            return result;
        }
        adContainer.removeAllViews();
        this.closeListener = listener;
        if (cache.getType() == 101) {
            this.setVisibility(View.VISIBLE);
            FeedAdData feedAd = (FeedAdData) cache;
            bindAd(feedAd);
            // True is returned even when bindAd hides the view for an unsupported image mode.
            result = true;
        } else if (cache.getType() == 121) {
            this.setVisibility(View.VISIBLE);
            NativeExpressAdSource gdtFlowData = (NativeExpressAdSource) cache;
            gdtFlowData.addToContainer(adContainer, null);
            result = true;
        }
        return result;
    }

    private void bindAd(FeedAdData feedAd) {
        TTFeedAd ttFeedAd = feedAd.getTTFeedAd();
        // Image mode 2 is the only mode bound; any other mode hides this whole view.
        if (ttFeedAd.getImageMode() == 2) {
            LogUtils2.debug("SettingBannerAd", "\u7ed1\u5b9a\u5e7f\u544a\u7c7b\u578b--\u5c0f\u56fe");
            bindSmallImage(feedAd);
        } else {
            LogUtils2.debug("SettingBannerAd", "\u4e0d\u652f\u6301\u7684\u5e7f\u544a\u7c7b\u578b\uff0c\u9690\u85cf\u5e7f\u544a\u5e03\u5c40");
            this.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定广告小图
     */
    private void bindSmallImage(FeedAdData feedAd) {
        TTFeedAd ttFeedAd = feedAd.getTTFeedAd();
        // Inflates into adContainer and looks the children up there. Since showAd emptied the
        // container, the views found come from this bind only.
        inflate(context, R.layout.setting_banner_imitate_with_flow_small_layout, adContainer);
        TextView title = adContainer.findViewById(R.id.setting_banner_ad_tv_title);
        TextView description = adContainer.findViewById(R.id.setting_banner_ad_tv_description);
        ImageView thumbnailImage = adContainer.findViewById(R.id.setting_banner_ad_iv_img);
        closeView = adContainer.findViewById(R.id.setting_banner_ad_close_view);

        // Text and clicks are bound before the thumbnail, so an ad with no usable image stays
        // clickable with no picture.
        registerInteraction(feedAd, ttFeedAd, title, description, closeView);
        //绑定广告缩略图
        if (ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() > 0) {
            // Only the first image is used, and only when it is non-null and reports valid; it is
            // loaded with rounded corners into the thumbnail.
            TTImage image = ttFeedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                GlideHelper.withContext(context).load(image.getImageUrl())
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(), 3)))
                        .into(thumbnailImage);
            }
        }
    }

    /**
     * Sets title and description, makes the whole container the click area through
     * registerViewForInteraction, and wires the close button to closeListener.
     */
    private void registerInteraction(final FeedAdData feedAd, TTFeedAd ttFeedAd, TextView title, TextView description,
                                     AdControlCloseView closeView) {
        //绑定标题、描述
        title.setText(ttFeedAd.getTitle());
        description.setText(ttFeedAd.getDescription());

        //设置广告容器可响应点击
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adContainer);

        List<View> creativeViews = new ArrayList<>();
        // Normal and creative clicks both call notifyClicked on the wrapper; a show is only
        // logged.
        ttFeedAd.registerViewForInteraction(adContainer, clickViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    LogUtils2.debug("SettingBannerAd", "\u5e7f\u544a" + ad.getTitle() + "\u88ab\u70b9\u51fb");
                }
                feedAd.notifyClicked();  //通知点击
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    LogUtils2.debug("SettingBannerAd", "\u5e7f\u544a" + ad.getTitle() + "\u521b\u610f\u6309\u94ae\u88ab\u70b9\u51fb");
                }
                feedAd.notifyClicked();  //通知点击
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    LogUtils2.debug("SettingBannerAd", "\u5e7f\u544a" + ad.getTitle() + "\u5c55\u793a");
                }
            }
        });

        // Reads closeListener at click time, so the listener from the latest showAd call is used.
        closeView.setCloseListener(new AdControlCloseView.CloseClickListener() {
            @Override
            public void onCloseClick() {
                LogUtils2.debug("SettingBannerAd", "\u70b9\u51fb\u5173\u95ed\u5e7f\u544a");
                if (closeListener != null) {
                    closeListener.onClickClose();
                }
            }
        });
    }

    @Override
    public void setCloseRatio(final int adCloseRatio) {
        // Does nothing until a small-image ad has set closeView.
        if (closeView != null) {
            //等关闭按钮完成布局、宽度可用后再按比例调整大小
            closeView.post(new Runnable() {
                @Override
                public void run() {
                    // The ratio applies to the button's own laid-out width, so 40px and ratio 50
                    // give 20px; a ratio of 0 leaves it unchanged.
                    closeView.setCloseSizeByRatio(closeView.getWidth(), adCloseRatio);
                }
            });
        }
    }
}
