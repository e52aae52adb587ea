/*
 * setImage stores the picture and sizes the crop window in picture pixels. onDraw fits the picture
 * into the view through a scale-and-offset matrix, maps the window through it and shades the rest.
 * onTouchEvent turns finger movement into a shift of the window; fitScale links view and picture
 * coordinates, so drawing and dragging agree.
 */
package com.nordelor.keyboard.cropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop window of a fixed ratio over it; dragging moves
 * the window. The window starts as the largest one of that ratio, centred.
 */
public class CropImageView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    /** The crop window in the picture's pixels. */
    private final Rect crop = new Rect();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x88000000);
    }

    /** A ratio of 0 keeps the picture's own ratio. */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // Compares the ratios by cross-multiplying in long so large sizes can't overflow. With
            // a 4000x3000 picture and 1:1, 4000 > 3000, so the width shrinks to 3000 and the
            // window spans 500,0 to 3500,3000.
            if ((long) w * aspectY > (long) h * aspectX) {
                w = (int) ((long) h * aspectX / aspectY);
            } else {
                h = (int) ((long) w * aspectY / aspectX);
            }
        }
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    public Rect getCropRect() {
        // A copy, so callers can't move the window.
        return new Rect(crop);
    }

    private float fitScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            // Before layout or without a picture the scale is 1.
            return 1f;
        }
        // The smaller ratio fits the whole picture: a 1080x1920 view and a 4000x3000 picture give
        // min(0.27, 0.64) = 0.27.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = fitScale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2;
        float dy = (getHeight() - bitmap.getHeight() * s) / 2;
        matrix.setScale(s, s);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, matrix, null);
        RectF window = new RectF(crop);
        matrix.mapRect(window);
        // Four bands above, below, left and right of the window shade everything outside it.
        canvas.drawRect(0, 0, getWidth(), window.top, shadePaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shadePaint);
        canvas.drawRect(window, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float s = fitScale();
                // The movement in view pixels is divided by the scale to get picture pixels: 27
                // view pixels at scale 0.27 move the window 100.
                int dx = Math.round((event.getX() - lastX) / s);
                int dy = Math.round((event.getY() - lastY) / s);
                // Clamping keeps the window inside the picture, with dx between -left and the room
                // left to the right edge.
                dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
                dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
                crop.offset(dx, dy);
                // The last point updates even when the shift was clamped, so movement past an edge
                // is dropped rather than saved up.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
