/*
 * A RelativeLayout that forces its size to a widthRatio:heightRatio aspect and, when autoScale is
 * on, shrinks oversize results by percentages capped against the screen. readAttributes loads the
 * ratio settings and caches the screen size, onMeasure rewrites the incoming measure specs before
 * passing them to RelativeLayout, and onConfigurationChanged refreshes the cached screen size so
 * later measures use it.
 */
package com.sylario.coolkeyboard.base.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.common.app.base.ui.res.values.Styleable;
import com.sylario.coolkeyboard.base.utils.DensityUtils;

public class ScaleLayout extends RelativeLayout {
    private boolean measured = false;
    private int ratioMode;
    private boolean autoScale = false;
    private int widthRatio;
    private int heightRatio;
    private int scaleWidthPercent = 100;
    private int scaleHeightPercent = 100;
    private int sizeOffset = 0;
    private int screenWidth;
    private int screenHeight;

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs, 0);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(attrs, defStyle);
    }

    /**
     * Scale settings and screen size are read only when autoScale is true; otherwise they keep
     * their field defaults and onMeasure never reaches them.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, Styleable.ScaleLayout, defStyle, 0);
        this.widthRatio = a.getInt(Styleable.ScaleLayout_widthRatio, 1);
        this.heightRatio = a.getInt(Styleable.ScaleLayout_heightRatio, 1);
        this.ratioMode = a.getInt(Styleable.ScaleLayout_ratioMode, 0);
        this.autoScale = a.getBoolean(Styleable.ScaleLayout_autoScale, false);
        if (this.autoScale) {
            this.scaleWidthPercent = a.getInteger(Styleable.ScaleLayout_scaleWidthPercent, 100);
            this.scaleHeightPercent = a.getInteger(Styleable.ScaleLayout_scaleHeightPercent, 100);
            this.sizeOffset = a.getDimensionPixelSize(Styleable.ScaleLayout_sizeOffset, 0);
            this.screenWidth = DensityUtils.getScreenWidth(this.getContext());
            this.screenHeight = DensityUtils.getScreenHeight(this.getContext());
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.measured = true;
        int absHeight = MeasureSpec.getSize(heightMeasureSpec);
        int absWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Mode 2 picks the fixed side once, from the first measured aspect
        if (this.ratioMode == 2) {
            // Cross-multiplying compares aspects without division: with 16:9 and 1080x1920
            // offered, 16*1920 exceeds 9*1080, so the space is taller than the ratio and width
            // becomes the fixed side. The choice overwrites ratioMode, so later passes keep it.
            if (this.widthRatio * absHeight > this.heightRatio * absWidth) {
                this.ratioMode = 0;
            } else {
                this.ratioMode = 1;
            }
        }

        int tmp;
        // Modes other than 1 keep the width and derive an exact height, e.g. 16:9 at width 1080
        // gives 9*1080/16 = 607 after integer division; mode 1 keeps the height and derives the
        // width.
        if (this.ratioMode != 1) {
            tmp = this.heightRatio * absWidth / this.widthRatio;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(tmp, MeasureSpec.EXACTLY);
            absHeight = tmp;
        } else {
            tmp = this.widthRatio * absHeight / this.heightRatio;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(tmp, MeasureSpec.EXACTLY);
            absWidth = tmp;
        }

        // Width is tested against the screen height and height against the screen width, and each
        // side is scaled and capped on its own, so the aspect holds only when both percents match
        // and neither cap applies.
        if (this.autoScale && (absWidth >= this.screenHeight || absHeight >= this.screenWidth)) {
            tmp = this.computeSize(absWidth, this.scaleWidthPercent, this.screenHeight - this.sizeOffset);
            if (absWidth != tmp) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(tmp, MeasureSpec.EXACTLY);
            }

            tmp = this.computeSize(absHeight, this.scaleHeightPercent, this.screenWidth - this.sizeOffset);
            if (absHeight != tmp) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(tmp, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Applies the percent with truncation, then clamps to the cap, e.g. 2000 px at 80 percent
     * gives 1600, lowered to 1500 if the cap is 1500.
     */
    private int computeSize(int absSize, int scalePercent, int maxScaledSize) {
        int tmp = absSize * scalePercent / 100;
        return tmp > maxScaledSize ? maxScaledSize : tmp;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.autoScale && this.getContext() != null) {
            this.screenWidth = DensityUtils.getScreenWidth(this.getContext());
            this.screenHeight = DensityUtils.getScreenHeight(this.getContext());
        }

    }
}
