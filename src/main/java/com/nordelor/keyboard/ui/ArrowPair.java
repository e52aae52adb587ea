/*
 * Custom View that draws two drawables from its styled attributes, either stacked vertically or
 * side by side with a pixel gap. The constructor reads the attributes and loads both images.
 * onMeasure sizes the view to fit them exactly, and onDraw places them from the top-left corner.
 * setState swaps either image for its alternate resource, and measuring and drawing fall back or
 * skip when either drawable is missing.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.nordelor.keyboard.res.StyleableIds;

public class ArrowPair extends View {
    /**
     * Current images; setState replaces them, so they may hold the normal or the alternate
     * resources.
     */
    private Drawable firstDrawable;
    private Drawable secondDrawable;

    private int firstResId;
    private int secondResId;
    private int firstAltResId;
    private int secondAltResId;

    /**
     * 0 is normal, 1 is the first alternate and 2 is the second alternate; see setState.
     */
    private int state;

    private int orientation;
    private int spacing;

    public ArrowPair(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowPair(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.StyleableAttrs.ArrowPair,
                defStyle, 0);
        final int N = ta.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            // Each case is a position in the ArrowPair styleable array: orientation, spacing,
            // first, second, first alternate and second alternate. Only attributes present in the
            // XML are visited, so an absent orientation leaves the field at 0 (horizontal) and an
            // absent spacing leaves 0.
            switch (attr) {
            case 0:
                // 1: vertical, otherwise horizontal
                orientation = ta.getInt(attr, 1);
                break;

            case 1:
                spacing = ta.getDimensionPixelSize(attr, 11);
                break;

            case 2:
                firstResId = ta.getResourceId(attr, 0);
                firstDrawable = getContext().getResources().getDrawable(firstResId);
                break;

            case 3:
                secondResId = ta.getResourceId(attr, 0);
                secondDrawable = getContext().getResources().getDrawable(secondResId);
                break;

            case 4:
                firstAltResId = ta.getResourceId(attr, 0);
                break;

            case 5:
                secondAltResId = ta.getResourceId(attr, 0);
                break;

            default:
                break;
            }
        }
        ta.recycle();
        // Starts at state 0 to match the normal images just loaded, so calling setState(0) right
        // after inflation changes nothing.
        resetState();
    }

    private void resetState() {
        state = 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without both images the default View sizing is used.
        if (firstDrawable == null || secondDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (orientation == 1) {
            measureVertical(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureHorizontal(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (firstDrawable == null || secondDrawable == null) {
            return;
        }

        if (orientation == 1) { // vertical
            drawVertical(canvas);
        } else {
            drawHorizontal(canvas);
        }
    }

    /**
     * Ignores the measure specs. Example: images of 20x10 and 24x12 with spacing 4 give a width of
     * max(20, 24) = 24 and a height of 10 + 12 + 4 = 26.
     */
    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.max(firstDrawable.getIntrinsicWidth(), secondDrawable.getIntrinsicWidth());
        int height = firstDrawable.getIntrinsicHeight()
                + secondDrawable.getIntrinsicHeight()
                + spacing;
        setMeasuredDimension(width, height);
    }

    private void measureHorizontal(int widthMaeasureSpec, int heightMeasureSpec) {
        int height = Math.max(
                firstDrawable.getIntrinsicHeight(),
                secondDrawable.getIntrinsicHeight());
        int width = firstDrawable.getIntrinsicWidth()
                + secondDrawable.getIntrinsicWidth()
                + spacing;
        setMeasuredDimension(width, height);
    }

    private void drawVertical(Canvas canvas) {
        // Bounds are rebuilt on every draw because setState may have swapped in images of other
        // sizes; padding is not applied.
        firstDrawable.setBounds(0, 0, firstDrawable.getIntrinsicWidth(),
                firstDrawable.getIntrinsicHeight());
        firstDrawable.draw(canvas);

        secondDrawable.setBounds(
                0,
                firstDrawable.getIntrinsicHeight() + spacing,
                secondDrawable.getIntrinsicWidth(),
                firstDrawable.getIntrinsicHeight()
                + spacing
                + secondDrawable.getIntrinsicHeight());
        secondDrawable.draw(canvas);
    }

    void drawHorizontal(Canvas canvas) {
        firstDrawable.setBounds(0, 0, firstDrawable.getIntrinsicWidth(),
                firstDrawable.getIntrinsicHeight());
        firstDrawable.draw(canvas);

        // The second image starts after the first image's width plus the spacing and is
        // top-aligned. With a first width of 20 and spacing 4 it starts at x = 24.
        secondDrawable.setBounds(
                firstDrawable.getIntrinsicWidth() + spacing,
                0,
                firstDrawable.getIntrinsicWidth() + spacing + secondDrawable.getIntrinsicWidth(),
                secondDrawable.getIntrinsicHeight());
        secondDrawable.draw(canvas);
    }

    /** 0: normal icons, 1: alternate first icon, 2: alternate second icon */
    public void setState(int newState) {
        // Asking for the current state skips reloading the drawables.
        if (state == newState) {
            return;
        }

        state = newState;
        // Any value other than 0, 1 or 2 is stored but leaves the images unchanged. States 1 and 2
        // load the alternate resource ids, so those attributes must be set. Only the fields change
        // here; the new images appear on the next measure and draw.
        if (state == 0) {
            firstDrawable = getContext().getResources().getDrawable(firstResId);
            secondDrawable = getContext().getResources().getDrawable(secondResId);
        } else if (state == 1) {
            firstDrawable = getContext().getResources().getDrawable(firstAltResId);
            secondDrawable = getContext().getResources().getDrawable(secondResId);
        } else if (state == 2) {
            firstDrawable = getContext().getResources().getDrawable(firstResId);
            secondDrawable = getContext().getResources().getDrawable(secondAltResId);
        }
    }
}
