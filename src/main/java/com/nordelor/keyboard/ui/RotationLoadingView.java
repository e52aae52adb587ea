/*
 * Spins a bitmap, scaled to the view's full size, around its center and draws an optional centered
 * label. Each onDraw ends with invalidate, so frames keep coming. onSizeChanged creates the
 * bitmap. onDraw skips all work while the bitmap is missing or recycled, the view has no size, or
 * the view is not visible, and a skipped frame does not invalidate again.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lezhuan.luckykeyboard.R;

/**
 * A rotating loading spinner that redraws itself every frame and can draw a centered label.
 */
public class RotationLoadingView extends View {

    private Paint bitmapPaint;
    private Paint textPaint;
    private Bitmap spinnerBitmap;
    private float rotation;
    private Context context;
    private int viewHeight, viewWidth;
    private String label;
    private Rect textBounds;
    private long lastFrameTime = 0;

    public RotationLoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(48);
        textBounds = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
            Bitmap unscaled = BitmapFactory.decodeResource(context.getResources(), R.drawable
                    .download_loading);
            // Scaled to exactly width × height, so a non-square view stretches the image.
            spinnerBitmap = Bitmap.createScaledBitmap(unscaled, viewWidth, viewHeight, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != VISIBLE || viewWidth <= 0 || viewHeight <= 0 || spinnerBitmap == null
                || spinnerBitmap.isRecycled()) {
            return;
        }
        super.onDraw(canvas);

        if (rotation > 360) {
            rotation -= 360;
        }

        long now = System.currentTimeMillis();
        // On the first drawn frame the elapsed time is zero, so the spin starts from the current
        // angle.
        if (lastFrameTime == 0) {
            lastFrameTime = now;
        }
        // The speed is 5 degrees per 16 ms of wall time, so a 32 ms gap between frames turns the
        // spinner 10 degrees whatever the frame rate.
        rotation += ((now - lastFrameTime) / 16f) * 5;
        lastFrameTime = now;

        canvas.save();
        canvas.rotate(rotation, viewWidth * 0.5f, viewHeight * 0.5f);
        canvas.drawBitmap(spinnerBitmap, 0, 0, bitmapPaint);
        canvas.restore();

        // Draw the text.
        if (!TextUtils.isEmpty(label)) {
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // Subtracting the bounds' left and top centers the measured glyph box, not the
            // baseline. For example, with top = -36 and height 40 in a 200-pixel view, y = 100 -
            // 20 + 36 = 116.
            final float x = viewWidth * 0.5f - textBounds.width() * 0.5f - textBounds.left;
            final float y = viewHeight * 0.5f - textBounds.height() * 0.5f - textBounds.top;
            canvas.drawText(label, x, y, textPaint);
        }
        invalidate();
    }
}
