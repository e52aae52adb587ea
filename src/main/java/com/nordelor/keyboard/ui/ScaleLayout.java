/*
 * Makes a RelativeLayout keep a width-to-height ratio by rewriting one measure spec before the
 * normal measuring runs. The ratio, the mode and optional size limits come from styled attributes
 * read once in initAttributes. setAspectRatio changes the ratio later and asks for a new layout
 * only if the view has already been measured. When limiting is on, onMeasure caps each side by a
 * percent and by screen bounds, which onConfigurationChanged refreshes.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;

public class ScaleLayout extends RelativeLayout {

    private int mAspectWidth;//纵横比宽
    private int mAspectHeight;//纵横比高

    // 0: 按宽度计算高度, 1: 按高度计算宽度, 2: 首次测量时自动选择
    private int mScaleMode;
    // keep +w/h < screen size
    private boolean mLimitSize = false;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mWidthPercent = 100;
    private int mHeightPercent = 100;
    private int mSizeOffset = 0;
    private boolean measured = false; // if onMeasure is called

    public ScaleLayout(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * 初始化
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                StyleableAttrs.SCALE_LAYOUT, defStyle, 0);
        // The indices follow the attribute order in StyleableAttrs.SCALE_LAYOUT. Both ratio parts
        // default to 1, which gives a square.
        mAspectWidth = a.getInt(0, 1);
        mAspectHeight = a.getInt(1, 1);
        mScaleMode = a.getInt(2, 0);
        mLimitSize = a.getBoolean(3, false);
        if (mLimitSize) {
            mWidthPercent = a.getInteger(5, 100);
            mHeightPercent = a.getInteger(6, 100);
            mSizeOffset = a.getDimensionPixelSize(4, 0);
            // Screen bounds are read only when limiting is on, since only the limit branch of
            // onMeasure uses them.
            mScreenWidth = ResourceUtils.getMaxScreenSize(getContext());
            mScreenHeight = ResourceUtils.getMinScreenSize(getContext());
        }
        a.recycle();
    }

    /**
     * 设置宽高比
     */
    public void setAspectRatio(int stickerWidth, int stickerheight) {
        boolean updated = measured && (mAspectWidth != stickerWidth || mAspectHeight != stickerheight);
        mAspectWidth = stickerWidth;
        mAspectHeight = stickerheight;
        if (updated) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize;// width size of measurement.
        int heightSpecSize;// height size of measurement.
        int realHeight;
        int realWidth;
        this.measured = true;
        heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // Mode 2 is resolved once and then overwritten, so later measures keep the first choice.
        // For example, ratio 16:9 in a 1080 × 1920 spec gives 16 × 1920 > 9 × 1080, so mode 0, and
        // the height becomes 9 × 1080 / 16 = 607.
        if (mScaleMode == 2) {
            if (mAspectWidth * heightSpecSize > mAspectHeight
                    * widthSpecSize) {
                mScaleMode = 0;
            } else {
                mScaleMode = 1;
            }
        }

        // Any mode other than 1 derives the height from the width with integer division, and an
        // aspect part of 0 used as the divisor throws ArithmeticException. The side that is not
        // derived keeps its original spec, including its mode.
        if (mScaleMode != 1) {
            realHeight = mAspectHeight * widthSpecSize
                    / mAspectWidth;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
            realWidth = widthSpecSize;
        } else {
            realWidth = mAspectWidth * heightSpecSize
                    / mAspectHeight;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
            realHeight = heightSpecSize;
        }

        if (mLimitSize) {
            // If either side reaches its bound, both sides are reworked, each scaled by its own
            // percent and capped at its bound minus the offset. The ratio therefore holds only
            // when the percents match and no cap applies. For example, with bounds 1080 and 1920,
            // percent 90 and offset 0, a width of 1080 becomes 972.
            if (realWidth >= mScreenHeight || realHeight >= mScreenWidth) {
                int limitedWidth = computePercent(realWidth, mWidthPercent, mScreenHeight - mSizeOffset);
                if (realWidth != limitedWidth) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(limitedWidth, MeasureSpec.EXACTLY);
                }
                int limitedHeight = computePercent(realHeight, mHeightPercent, mScreenWidth - mSizeOffset);
                if (realHeight != limitedHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(limitedHeight, MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int computePercent(int value, int percent, int max) {
        final int computed = value * percent / 100;
        return computed > max ? max : computed;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLimitSize && getContext() != null) {
            mScreenWidth = ResourceUtils.getMaxScreenSize(getContext());
            mScreenHeight = ResourceUtils.getMinScreenSize(getContext());
        }
    }

}
