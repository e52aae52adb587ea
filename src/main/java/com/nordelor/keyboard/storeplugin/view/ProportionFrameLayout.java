package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.nordelor.keyboard.res.StyleableIds;

/**
 * 按宽高比例测量尺寸的布局
 */
public class ProportionFrameLayout extends TouchMaskFrameLayout {
    /**
     * Height-to-width ratio: in width mode height = width × ratio, e.g. 300 px × 0.5 gives 150 px.
     */
    public float aspectRatio = 1;
    private boolean widthBased = true;
    private boolean ratioEnabled = true;

    public ProportionFrameLayout(Context context) {
        this(context, null);
    }

    public ProportionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ProportionFrameLayout);
        aspectRatio = typedArray.getFloat(0, 1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!ratioEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (widthBased) {
            // set dimensions based on width
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                // if the height should be exact, we can leave it alone
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // otherwise we want width to match, so calculate using the ratio based off width
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // When the height mode is not EXACTLY, the width spec size is used even if it is
                // AT_MOST or UNSPECIFIED (which can be 0).
                int height = (int) (((float) width) * aspectRatio);
                setMeasuredDimension(width, height);
                // Children are measured against the computed height forced to EXACTLY so they fill
                // the ratio box.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        } else {
            // set dimensions based on height
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                // if the width should be exact, we can leave it alone
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // otherwise we want height to match, so calculate using the ratio based off height
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // Height mode divides, so a ratio of 0 makes the width overflow when cast to int.
                int width = (int) (((float) height) / aspectRatio);
                setMeasuredDimension(width, height);
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }

    /**
     * Does not request a new layout; callers must trigger one for the change to show.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setWidthBased(boolean widthBased) {
        this.widthBased = widthBased;
    }

    public void setRatioEnabled(boolean ratioEnabled) {
        this.ratioEnabled = ratioEnabled;
    }
}
