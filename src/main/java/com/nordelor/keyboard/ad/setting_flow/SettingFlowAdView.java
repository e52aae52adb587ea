/*
 * Shows one settings-page feed ad inside a ConstraintLayout container inflated into this
 * FrameLayout. bindAd empties the container and then chooses by the source's type. It either
 * inflates a left-image, right-text layout filled from a FeedAdData, or hands the container to a
 * NativeExpressAdSource; a null source hides the view. In the inflated layout, the whole container
 * is registered with the TTFeedAd, and its clicks are forwarded through notifyClicked. The close
 * icon calls the OnCloseListener stored by the latest bindAd, passing the bound position.
 */
package com.nordelor.keyboard.ad.setting_flow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.FeedAdData;
import com.nordelor.keyboard.ad.adsdk.result.NativeExpressAdSource;
import com.nordelor.keyboard.gif.GlideHelper;
import com.sylario.coolkeyboard.base.utils.LogUtils2;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页信息流广告View
 */
public class SettingFlowAdView extends FrameLayout {
    /**
     * Kept for inflating the ad layout and for loading its image.
     */
    private Context context;
    ConstraintLayout container;
    /**
     * Replaced on every bindAd and cleared for a null source, so the close icon reports to the
     * latest bind.
     */
    private OnCloseListener closeListener;

    public SettingFlowAdView(@NonNull Context context) {
        this(context, null);
    }

    public SettingFlowAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as root attaches the layout as a child, so findViewById can
        // then locate the container.
        inflate(context, R.layout.setting_flow_ad_container, this);
        container = findViewById(R.id.ad_container);
    }

    /**
     * @param adSource 广告数据
     * @param listener 监听器
     */
    public void bindAd(AdSource adSource, int position, OnCloseListener listener) {
        // A null source clears the content and the listener and sets the view GONE, so the row
        // takes no space.
        if (adSource == null) {
            container.removeAllViews();
            closeListener = null;
            setVisibility(GONE);
            return;
        }
        // A type other than 101 or 121 leaves the container empty and the visibility as it was,
        // for example still GONE after a null bind.
        container.removeAllViews();
        closeListener = listener;
        if (adSource.getType() == 101) {
            setVisibility(VISIBLE);
            // Type 101 must be a FeedAdData and type 121 a NativeExpressAdSource; otherwise the
            // cast throws ClassCastException.
            bindSmallImage((FeedAdData) adSource, position);
        } else if (adSource.getType() == 121) {
            setVisibility(VISIBLE);
            ((NativeExpressAdSource) adSource).addToContainer(container, null);
        }
    }

    private void bindSmallImage(final FeedAdData feedAdData, final int position) {
        TTFeedAd adData = feedAdData.getTTFeedAd();
        // Only image mode 2 is bound. Any other mode leaves the container empty while the view
        // stays visible.
        if (adData.getImageMode() == 2) {
            LogUtils2.debug("SettingFlowAd", "绑定广告类型--小图");
            bindLeftImageRightText(feedAdData, position);
        }
    }

    private void bindLeftImageRightText(final FeedAdData feedAdData, final int position) {
        TTFeedAd adData = feedAdData.getTTFeedAd();
        // The layout is inflated into container, which bindAd emptied first, so the lookups below
        // find this bind's views.
        inflate(context, R.layout.setting_flow_ad_left_img_right_text, container);
        TextView title = container.findViewById(R.id.title);
        TextView description = container.findViewById(R.id.description);
        ImageView image = container.findViewById(R.id.img);
        bindAdContent(feedAdData, adData, position, title, description, container.findViewById(R.id.ic_close));
        // Only the first image is loaded, and only if it is valid; otherwise the ImageView keeps
        // the layout's default.
        if (adData.getImageList() != null && adData.getImageList().size() > 0) {
            TTImage ttImage = adData.getImageList().get(0);
            if (ttImage != null && ttImage.isValid()) {
                GlideHelper.withContext(context).load(ttImage.getImageUrl()).into(image);
            }
        }
    }

    private void bindAdContent(final FeedAdData adData, TTFeedAd feedInfo, final int position, TextView title, TextView description, View close) {
        title.setText(feedInfo.getTitle());
        description.setText(feedInfo.getDescription());

        //可以被点击的view, 也可以把convertView放进去意味整个广告区域可被点击
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(container);

        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViews = new ArrayList<>();

        //注册交互事件
        feedInfo.registerViewForInteraction(container, clickableViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Normal and creative clicks both report through notifyClicked. onAdShow only
                // logs, because the show is reported by SettingFlowAdManager.
                if (ad != null) {
                    LogUtils2.debug("SettingFlowAd", "广告" + ad.getTitle() + "被点击");
                }
                adData.notifyClicked();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    LogUtils2.debug("SettingFlowAd", "广告" + ad.getTitle() + "创意按钮被点击");
                }
                adData.notifyClicked();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    LogUtils2.debug("SettingFlowAd", "广告" + ad.getTitle() + "展示");
                }
            }
        });

        // closeListener is read at tap time, so the listener from the latest bindAd (or none)
        // applies, while the position is the one captured at this bind.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils2.debug("SettingFlowAd", "点击关闭广告");
                if (closeListener != null) {
                    closeListener.onClose(position);
                }
            }
        });
    }

    /**
     * Receives the position that was passed to bindAd.
     */
    public interface OnCloseListener {
        void onClose(int position);
    }
}
