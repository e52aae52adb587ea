/*
 * Draws progress as two horizontal lines across the padded width at the view's vertical centre.
 * The progress-coloured line runs from the left edge to the current fraction of max, and the
 * background-coloured line runs from there to the right end. Colours and stroke widths come from
 * styleable attributes, falling back to dp-based defaults. onMeasure caches the drawable width
 * that onDraw later scales by progress.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.nordelor.keyboard.common.util.ScreenUtil;
import com.nordelor.keyboard.res.StyleableIds.StyleableAttrs;

public class HorizontalProgressBar extends ProgressBar {

    protected Paint progressPaint = new Paint();

    /**
     * The default is 2dp converted to pixels. This is kept unless the layout supplies its own
     * stroke width.
     */
    protected int progressStrokeWidth = ScreenUtil.dp2px(2.0f);

    protected int progressWidth;

    protected int progressColor = 0xfffc00d1;

    protected int backgroundColor = 0xffd3d6da;

    protected int backgroundStrokeWidth = ScreenUtil.dp2px(2.0f);

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by position in the StyleableAttrs.HorizontalProgressBar array: 1 is
        // the progress colour, 0 the background colour, 2 and 3 the two stroke widths. Each keeps
        // the field default when the attribute is absent.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, StyleableAttrs.HorizontalProgressBar);
        progressColor = attributes.getColor(1, progressColor);
        backgroundColor = attributes.getColor(0, backgroundColor);
        // getDimension yields pixels as a float, and the int cast truncates any fraction.
        progressStrokeWidth = (int) attributes.getDimension(2, progressStrokeWidth);
        backgroundStrokeWidth = (int) attributes.getDimension(3, backgroundStrokeWidth);
        attributes.recycle();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken regardless of mode, so wrap_content also receives the full size
        // the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // This width excludes horizontal padding and is only set here, so onDraw needs a prior
        // measure pass to draw anything.
        progressWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // After this shift, lines drawn at y = 0 start at the left padding and are centred
        // vertically.
        canvas.translate(getPaddingLeft(), getHeight() / 2);

        // Example: progress 30 of max 100 on a 200px width gives rate 0.3 and progressX 60. With
        // max 0 the float division gives Infinity or NaN instead of throwing.
        float rate = getProgress() * 1.0f / getMax();
        float progressX = (int) (progressWidth * rate);
        boolean draw = false;
        // Progress past the end is clamped to the full width and the background line is skipped.
        // At exactly max, draw stays false and a zero-length background line is drawn.
        if (progressX > progressWidth) {
            progressX = progressWidth;
            draw = true;
        }
        // At zero progress only the background line is drawn.
        if (progressX > 0) {
            progressPaint.setColor(progressColor);
            progressPaint.setStrokeWidth(progressStrokeWidth);
            canvas.drawLine(0, 0, progressX, 0, progressPaint);

        }
        if (!draw) {
            progressPaint.setColor(backgroundColor);
            progressPaint.setStrokeWidth(backgroundStrokeWidth);
            canvas.drawLine(progressX, 0, progressWidth, 0, progressPaint);
        }
        canvas.restore();
    }
}
