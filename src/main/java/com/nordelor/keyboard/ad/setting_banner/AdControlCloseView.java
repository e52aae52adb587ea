/*
 * Close button view that inflates a layout with a close view and a background view. An XML
 * attribute can replace the background, and clicks on the close view are forwarded to one
 * registered CloseClickListener. Its size can be set directly in pixels or as a percentage of an
 * ad width.
 */
package com.nordelor.keyboard.ad.setting_banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nordelor.keyboard.res.StyleableIds;
import com.lezhuan.luckykeyboard.R;

/**
 * 广告关闭按钮，背景可通过属性设置
 */
public class AdControlCloseView extends FrameLayout {

    @BindView(R.id.ad_close_view)
    View mCloseView;
    @BindView(R.id.ad_close_view_bg)
    View mBgView;

    /**
     * Null until setCloseListener is called; clicks with no listener do nothing.
     */
    private CloseClickListener closeListener;

    public AdControlCloseView(@NonNull Context context) {
        this(context, null);
    }

    public AdControlCloseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdControlCloseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before binding, because binding looks up both child views inside
        // the inflated layout.
        inflate(context, R.layout.ad_control_close_view, this);
        ButterKnife.bind(this);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Styleable index 0 is read as the background drawable, and the array is recycled right
        // after. The background changes only when the attribute is set.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.AD_CONTROL_CLOSE_VIEW);
        Drawable bg = array.getDrawable(0);
        array.recycle();
        if (bg != null) {
            mBgView.setBackground(bg);
        }

        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick();
                }
            }
        });
    }

    /**
     * Makes the close view a size-by-size square in pixels; the cast requires its parent to give
     * it FrameLayout params.
     */
    public void setCloseSize(int size) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCloseView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        mCloseView.setLayoutParams(layoutParams);
    }


    /**
     * Size is adWidth times the ratio over 100 in integer math, so width 300 and ratio 10 give 30.
     * A ratio of 0 or below leaves the size as it was.
     */
    public void setCloseSizeByRatio(int adWidth, @IntRange(from = 0, to = 100) int adCloseRatio) {
        if (adCloseRatio > 0) {
            int size = adWidth * adCloseRatio / 100;
            setCloseSize(size);
        }
    }


    public void setCloseListener(CloseClickListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Callback for clicks on the close view.
     */
    public interface CloseClickListener {
        void onCloseClick();
    }
}
