/*
 * Gives the generated R.styleable arrays and attribute indexes of the SDK's custom views shorter
 * aliases. Each int[] is an attribute set to pass to obtainStyledAttributes. Each int grouped
 * after it is an index into the TypedArray that call returns, so an index field is only meaningful
 * against the array it is grouped with.
 */
package com.cs.bd.luckydog.core.res;

import com.cs.bd.luckydog.core.R;

/**
 * Attribute sets of the SDK's widgets.
 */
public final class Styleables {
    /**
     * Pass RatioLayout to obtainStyledAttributes, then read RatioLayout_ratio from the returned
     * TypedArray.
     */
    public static final int[] RatioLayout = R.styleable.LuckyRatioLayout;
    public static final int RatioLayout_ratio = R.styleable.LuckyRatioLayout_lucky_ratio;

    public static final int[] DrawableTextView = R.styleable.LuckyDrawableTextView;
    public static final int DrawableTextView_drawableLeft = R.styleable.LuckyDrawableTextView_lucky_drawableLeft;
    public static final int DrawableTextView_drawableTop = R.styleable.LuckyDrawableTextView_lucky_drawableTop;
    public static final int DrawableTextView_drawableRight = R.styleable.LuckyDrawableTextView_lucky_drawableRight;
    public static final int DrawableTextView_drawableBottom = R.styleable.LuckyDrawableTextView_lucky_drawableBottom;
    public static final int DrawableTextView_drawableSize = R.styleable.LuckyDrawableTextView_lucky_drawableSize;

    public static final int[] FontTextView = R.styleable.LuckyFontTextView;
    public static final int FontTextView_font = R.styleable.LuckyFontTextView_lucky_font;

    /**
     * These fields carry the LuckyFontTextView prefix but point at the LuckyGradientTextView
     * attribute set, not at FontTextView above. Read their three colour indexes only from a
     * TypedArray obtained with this array.
     */
    public static final int[] LuckyFontTextView = R.styleable.LuckyGradientTextView;
    public static final int LuckyFontTextView_startColor = R.styleable.LuckyGradientTextView_lucky_startColor;
    public static final int LuckyFontTextView_middleColor = R.styleable.LuckyGradientTextView_lucky_middleColor;
    public static final int LuckyFontTextView_endColor = R.styleable.LuckyGradientTextView_lucky_endColor;

    private Styleables() {
    }
}
