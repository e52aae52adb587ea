/*
 * An ImageView sized with its height equal to its width times the ratio attribute, which defaults
 * to 1. onMeasure takes the width from the parent's spec, derives the height, and lets ImageView
 * measure with both fixed.
 */
package com.cs.bd.luckydog.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cs.bd.luckydog.core.res.Styleables;

/**
 * A {@link ImageView } which have a default aspect ratio.
 */
public class RatioImageView extends ImageView {

    private float aspectRatio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.RatioLayout);
        aspectRatio = typedArray.getFloat(Styleables.RatioLayout_ratio, 1.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recording the spec sizes first makes getMeasuredWidth return the parent-given width; an
        // UNSPECIFIED width gives 0.
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int width = getMeasuredWidth();
        // Example: width 400 at ratio 0.75 gives 300; fractions are truncated by the cast.
        int height = (int) (width * aspectRatio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }
}
