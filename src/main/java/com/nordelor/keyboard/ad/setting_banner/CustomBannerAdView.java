/*
 * Holds a banner ad inside a container. For one ad type it adds a close mask and a close button
 * whose clicks go to the caller's AdCloseListener. Close size and margin come from XML attributes
 * with dp defaults. Both close views start hidden and appear only after a type 105 banner reports
 * a successful show. Type 114 banners are shown without close controls, and clear empties the
 * container and hides the whole view.
 */
package com.nordelor.keyboard.ad.setting_banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nordelor.keyboard.ad.adsdk.AdCloseListener;
import com.nordelor.keyboard.ad.adsdk.result.AdSource;
import com.nordelor.keyboard.ad.adsdk.result.BannerAdInfo;
import com.nordelor.keyboard.ad.adsdk.result.GdtBannerSource;
import com.nordelor.keyboard.res.StyleableIds;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.sylario.coolkeyboard.base.utils.DensityUtils;
import com.lezhuan.luckykeyboard.R;

/**
 * banner广告+显示关闭按钮
 */
public class CustomBannerAdView extends FrameLayout implements CloseRatioReceiver {

    /**
     * Pixels from styleable index 0, 15dp by default; used as the mask's side and as the close
     * button's right margin.
     */
    private int closeSize;
    /**
     * Pixels from styleable index 1, 20dp by default; passed as the width that setCloseRatio
     * scales.
     */
    private int closeMargin;

    @BindView(R.id.ad_container)
    FrameLayout mAdContainer;
    @BindView(R.id.ad_close_mask)
    View mCloseMask;
    @BindView(R.id.ad_control_close_view)
    AdControlCloseView mControlCloseView;

    private AdCloseListener closeListener;

    public CustomBannerAdView(@NonNull Context context) {
        this(context, null);
    }

    public CustomBannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ad_custom_close_banner, this);
        ButterKnife.bind(this);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.CUSTOM_BANNER_AD_VIEW);
        closeSize = array.getDimensionPixelSize(0, DensityUtils.dip2px(context, 15.0F));
        closeMargin = array.getDimensionPixelSize(1, DensityUtils.dip2px(context, 20.0F));
        array.recycle();

        mControlCloseView.setVisibility(GONE);
        mCloseMask.setVisibility(GONE);
        // A null listener still marks the mask clickable, so once shown it takes touches without
        // acting on them.
        mCloseMask.setOnClickListener(null);
        // Reads closeListener when the click happens, so the listener from the latest showAd call
        // is the one notified.
        mControlCloseView.setCloseListener(new AdControlCloseView.CloseClickListener() {
            @Override
            public void onCloseClick() {
                if (closeListener != null) {
                    closeListener.onClickClose();
                }
            }
        });

    }

    /**
     * A null source returns false and keeps the previous listener and container content. Otherwise
     * the listener is stored and the container emptied before the type check, so any other type
     * leaves an empty container and returns false.
     */
    public boolean showAd(AdSource adSource, ViewGroup.LayoutParams layoutParams, AdCloseListener listener) {
        boolean result = false;
        if (adSource != null) {
            closeListener = listener;
            mAdContainer.removeAllViews();
            if (adSource.getType() == 105) {
                DebugLog.debug("SettingBannerAd", "\u5c55\u793a\u7a7f\u5c71\u7532Banner\u5e7f\u544a");
                result = ((BannerAdInfo) adSource).showIn(mAdContainer, layoutParams);
                if (result) {
                    showCloseControls();    //广告展示成功后显示手动关闭广告控件
                }
            } else if (adSource.getType() == 114) {
                DebugLog.debug("SettingBannerAd", "\u5c55\u793a\u5e7f\u70b9\u901aBanner\u5e7f\u544a");
                // Type 114 is shown without close controls, whatever the result.
                result = ((GdtBannerSource) adSource).showIn(mAdContainer);
            }
        }
        return result;
    }

    /**
     * The mask becomes a closeSize square, and the button's right margin is also set to closeSize.
     */
    private void showCloseControls() {
        //设置关闭遮罩
        setCloseMaskSize(closeSize);
        mCloseMask.setVisibility(VISIBLE);

        setCloseMargin(closeSize);
        mControlCloseView.setVisibility(VISIBLE);
    }

    @Override
    public void setCloseRatio(int adCloseRatio) {
        // Scales the button to adCloseRatio percent of closeMargin; for example, a 60px margin and
        // ratio 50 give 30px.
        if (mControlCloseView != null) {
            mControlCloseView.setCloseSizeByRatio(closeMargin, adCloseRatio);
        }
    }

    private void setCloseMaskSize(int size) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mCloseMask.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        mCloseMask.setLayoutParams(layoutParams);
    }

    private void setCloseMargin(int closeSize) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mControlCloseView.getLayoutParams();
        layoutParams.rightMargin = closeSize;
        mControlCloseView.setLayoutParams(layoutParams);
    }


    /**
     * Nothing in showAd makes this view visible again after clear.
     */
    public void clear() {
        mAdContainer.removeAllViews();
        this.setVisibility(GONE);
    }
}
