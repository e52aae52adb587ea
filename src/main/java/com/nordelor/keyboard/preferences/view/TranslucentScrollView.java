/*
 * Scroll view that paints a translucent drawable as a band across the top of its visible area,
 * over the children, on each draw. The drawable comes from a styled attribute or a default
 * resource. It is turned into a bitmap at the view's width and the drawable's intrinsic height,
 * and is drawn at the offset tracked by onScrollChanged.
 */
package com.nordelor.keyboard.preferences.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.nordelor.keyboard.common.util.BitmapUtils;
import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;
import com.lezhuan.luckykeyboard.R;

/**
 * A ScrollView that draws a translucent {@link Drawable} over the top edge of its visible area.
 */
public class TranslucentScrollView extends ScrollView {

    private Drawable background;
    private int scrollY;

    private int cachedWidth;
    private Bitmap cachedBitmap;

    public TranslucentScrollView(Context context) {
        this(context, null);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.TranslucentScrollView);
        background = typedArray.getDrawable(0);
        if (background == null) {
        	background = context.getResources().getDrawable(R.drawable.desk_setting_top_translucent);
        }
        typedArray.recycle();
    }

    /**
     * Returning zero stops the view from scrolling by itself to bring a focused or requested child
     * rectangle on screen.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (background != null) {
            int h = background.getIntrinsicHeight();
            // The bitmap is rebuilt only on the first draw or when the view's width differs from
            // the cached one.
            if (cachedBitmap == null || cachedWidth != getWidth()) {
                cachedBitmap = BitmapUtils.drawableToBitmap(background, getWidth(), h);
                cachedWidth = getWidth();
            }
            if (cachedBitmap != null) {
                // Content is drawn in scrolled coordinates, so drawing at y = scrollY keeps the
                // band at the top of the visible area. At a scroll of 300, it lands at content y
                // 300.
                canvas.drawBitmap(cachedBitmap, 0, scrollY, null);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollY = t;
    }
}
