/*
 * A FrameLayout whose height is set from its width times the ratio attribute, which defaults to 1.
 * onMeasure takes the width from the parent's spec, derives the height, and then measures the
 * layout and its children with both sizes fixed as EXACTLY.
 */
package com.cs.bd.luckydog.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cs.bd.luckydog.core.res.Styleables;

/**
 * A RatioFrameLayout which have a default aspect ratio.
 */
public class RatioFrameLayout extends FrameLayout {

    private float aspectRatio;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.RatioLayout);
        aspectRatio = typedArray.getFloat(Styleables.RatioLayout_ratio, 1.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height follows the measured width times the aspect ratio
            setMeasuredDimension(
                    getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));

            int width = getMeasuredWidth();
            // Example: width 300 with ratio 0.5 gives 150; with ratio 0.33 it gives 99, since the
            // cast truncates.
            int height = (int) (width * aspectRatio);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }

}
