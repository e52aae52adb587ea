/*
 * Draws a white, round-capped stroke through the points passed to lineTo and redraws after each
 * change. reset clears the path, so the next point starts a new line.
 */
package com.cs.bd.luckydog.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the trail of the guide's hand: a line through the points it is given since the last reset.
 */
public class GuideLineView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays false until the first point after construction or reset. That first point becomes a
     * moveTo, so the line does not begin at the view's origin.
     */
    private boolean started;

    public GuideLineView(Context context) {
        this(context, null);
    }

    public GuideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke width is 8dp converted to pixels; for example, it is 24px on a screen of
        // density 3.0.
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void lineTo(float x, float y) {
        if (started) {
            path.lineTo(x, y);
        } else {
            path.moveTo(x, y);
            started = true;
        }
        invalidate();
    }

    public void reset() {
        path.reset();
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
