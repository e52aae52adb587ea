/*
 * A TextView whose compound drawables are all shown as squares of one configured size. The
 * constructor reads the size and four drawables from XML attributes. It passes them through the
 * overridden setCompoundDrawablesWithIntrinsicBounds, which sets each non-null drawable's bounds
 * to the square instead of its intrinsic size.
 */
package com.cs.bd.luckydog.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.luckydog.core.res.Styleables;

/**
 * A text view which display the icon.
 */
@SuppressLint("AppCompatCustomView")
public class DrawableTextView extends TextView {

    private int iconSize;

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.DrawableTextView);
        // The default is 32 dp converted to pixels on a device, or a fixed 64 px in the layout
        // editor, where DrawUtils is not used.
        int defSize = isInEditMode() ? 64 : DrawUtils.dip2px(32);
        iconSize = typedArray.getDimensionPixelSize(Styleables.DrawableTextView_drawableSize, defSize);
        Drawable start = typedArray.getDrawable(Styleables.DrawableTextView_drawableLeft);
        Drawable top = typedArray.getDrawable(Styleables.DrawableTextView_drawableTop);
        Drawable end = typedArray.getDrawable(Styleables.DrawableTextView_drawableRight);
        Drawable bottom = typedArray.getDrawable(Styleables.DrawableTextView_drawableBottom);
        // The TypedArray is recycled before the drawables are applied, since they were already
        // read out of it.
        typedArray.recycle();
        setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);

    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(
            Drawable left, Drawable top,
            Drawable right, Drawable bottom) {
        // Each non-null drawable gets the bounds (0, 0, iconSize, iconSize), so a 32 dp setting
        // gives every icon a 32 dp square whatever its intrinsic size. Null sides are passed
        // through unchanged.
        if (left != null) {
            left.setBounds(0, 0, iconSize, iconSize);
        }
        if (right != null) {
            right.setBounds(0, 0, iconSize, iconSize);
        }
        if (top != null) {
            top.setBounds(0, 0, iconSize, iconSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, iconSize, iconSize);
        }
        setCompoundDrawables(left, top, right, bottom);
    }
}
