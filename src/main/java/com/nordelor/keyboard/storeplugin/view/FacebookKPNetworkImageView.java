/*
 * An image view that always measures to a fixed banner shape: the screen width minus the home-tab
 * padding on both sides, with a height of 0.522 of that width, whatever constraints the parent
 * passes.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.storeplugin.imageload.KPNetworkImageView;
import com.lezhuan.luckykeyboard.R;

public class FacebookKPNetworkImageView extends KPNetworkImageView {

    protected int horizontalPadding;
    protected int imageWidth;

    public FacebookKPNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FacebookKPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        horizontalPadding = getResources().getDimensionPixelOffset(R.dimen
                .play_home_tab_view_padding_left);
        // Computed once at inflation from ScreenUtil.screenWidth. For example, 1080 px with 30 px
        // padding gives 1020 px wide and 532 px tall (1020*0.522=532.44, truncated).
        imageWidth = ScreenUtil.screenWidth - 2 * horizontalPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec((int) (imageWidth * 0.522f), MeasureSpec.EXACTLY));
        setMeasuredDimension(imageWidth, (int) (imageWidth * 0.522f));
    }
}
