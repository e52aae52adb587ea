package com.cs.bd.luckydog.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.bd.luckydog.core.res.Styleables;

/**
 * A RatioRelativeLayout that have a default aspect ratio.
 * <p> Make the width not being constraint, and base on the width to
 * calculate height by aspect ratio, if the width is given by parent.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private float aspectRatio;

    public RatioRelativeLayout(Context context) {
        this(context, null);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.RatioLayout);
        aspectRatio = typedArray.getFloat(Styleables.RatioLayout_ratio, 1.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        // The parent's width is used as it comes; its height limit is ignored and taken from the
        // ratio.
        int width = getMeasuredWidth();
        // Height rounds down; for example width 720 with ratio 0.5625 gives 405.
        int height = (int) (width * aspectRatio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }
}
