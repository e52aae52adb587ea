/*
 * Extends FontTextView to draw text in a vertical gradient and always use the
 * lilitaone-regular.ttf asset font. It can also put image spans where the text has "★"
 * placeholders. Start, middle and end colors come from XML attributes, and a white middle color
 * means a two-stop gradient. The shader is built once, on the first draw, from the canvas height,
 * and then stays on the paint.
 */
package com.cs.bd.luckydog.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.cs.bd.luckydog.core.res.Styleables;

/**
 * 自定义字体，自定义渐变色的文字{@link TextView}.
 */
public class LuckyFontTextView extends FontTextView {

    private int startColor;
    /**
     * White serves as the marker for "no middle color"; a real white middle stop therefore can't
     * be requested.
     */
    private int middleColor = Color.WHITE;
    private int endColor;

    public LuckyFontTextView(Context context) {
        this(context, null);
    }

    public LuckyFontTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyFontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.LuckyFontTextView);
        startColor = typedArray.getColor(Styleables.LuckyFontTextView_startColor, 0xFFFFFAEB);
        middleColor = typedArray.getColor(Styleables.LuckyFontTextView_middleColor, middleColor);
        endColor = typedArray.getColor(Styleables.LuckyFontTextView_endColor, 0xFFF8D657);
        // This runs after the superclass constructor, so it replaces any font set through the font
        // attribute.
        applyFont("lilitaone-regular.ttf", true);
    }

    @SuppressLint({"CanvasSize", "DrawAllocation"})
    @Override
    protected void onDraw(Canvas canvas) {

        Shader shader = getPaint().getShader();
        // Once a shader is set, it is kept, so later draws reuse the gradient sized to the first
        // canvas height.
        if (shader == null) {
            // Example: with startColor, a non-white middle and endColor over a 100 px canvas, the
            // colors are spread evenly from y = 0 to y = 100. Pixels beyond either end are clamped
            // to the edge color.
            int h = canvas.getHeight();
            // White middle color means no middle stop
            shader = new LinearGradient(
                    0, 0, 0, h,
                    middleColor != Color.WHITE ? new int[]{startColor, middleColor, endColor} : new int[]{startColor, endColor}
                    , null,
                    Shader.TileMode.CLAMP);
            getPaint().setShader(shader);
        }

        super.onDraw(canvas);
    }

    public void setTextWithImage(String text, Drawable image) {
        String placeholder = "★";
        // Only the first "★" is replaced; text without one throws IllegalArgumentException.
        int index = text.indexOf(placeholder);
        if (index >= 0) {
            // ImageSpan draws a drawable at its bounds, so they are set to its intrinsic size for
            // it to show at all.
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(image, DynamicDrawableSpan.ALIGN_BOTTOM);
            SpannableString spanned = new SpannableString(text);
            spanned.setSpan(span, index, index + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spanned);
        } else {
            throw new IllegalArgumentException();
        }

    }

    /**
     * An optional replacement string first replaces the first "★", so the text must contain one
     * then. Next, first, if given, goes on the next star, and second goes on the star after that.
     * If first is null, second goes on the next remaining star. Example: "★ x ★ y ★" with
     * replacement "5" becomes "5 x ★ y ★", then first and second cover the two stars left.
     */
    public void setTextWithImages(String text, @Nullable @DrawableRes Integer first, @Nullable String replacement, @DrawableRes int second) {
        final String placeholder = "★";
        if (replacement != null) {
            int index = text.indexOf(placeholder);
            // With no "★", indexOf returns -1 and substring throws before the
            // IllegalArgumentException check below is reached.
            text = text.substring(0, index) + replacement + text.substring(index + placeholder.length());
        }

        int index = text.indexOf(placeholder);
        if (index >= 0) {
            SpannableString spanned = new SpannableString(text);
            if (first != null) {
                ImageSpan span = new ImageSpan(getContext(), first);
                spanned.setSpan(span, index, index + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search starts one past the span just set so the same star is not found
                // again.
                index = text.indexOf(placeholder, index + 1);
            }
            ImageSpan span = new ImageSpan(getContext(), second);
            spanned.setSpan(span, index, index + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spanned);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
