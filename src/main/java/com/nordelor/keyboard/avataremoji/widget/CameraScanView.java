/*
 * Draws a face outline with a scan band sweeping down over it, on top of a mask background.
 * initResources decodes both bitmaps once and keeps their natural sizes. onSizeChanged centres a
 * face rectangle and a face-wide scan rectangle in the view. startScan runs a repeating two-second
 * linear animation that moves the scan rectangle down from the face's top and redraws each frame.
 * onDraw paints only while scanning: first the face bitmap into an offscreen layer, then the scan
 * bitmap blended with SRC_IN, so the band shows only where the face bitmap has opaque pixels.
 */
package com.nordelor.keyboard.avataremoji.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lezhuan.luckykeyboard.R;

public class CameraScanView extends View {

    /**
     * SRC_IN keeps the scan bitmap's pixels only where the face bitmap has already been drawn in
     * the same layer.
     */
    private PorterDuff.Mode blendMode = PorterDuff.Mode.SRC_IN;
    private Paint paint;

    private Bitmap faceBitmap;
    private Bitmap scanBitmap;

    private int faceWidth;
    private int faceHeight;
    private int scanHeight;

    private Xfermode xfermode;

    private RectF faceRect;
    private RectF scanRect;

    private ValueAnimator scanAnimator;
    private int centerY;

    private int scanLeft;
    private int scanRight;

    private boolean scanning;

    public CameraScanView(Context context) {
        super(context);
        initResources();
    }

    public CameraScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public CameraScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        faceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_face);

        faceWidth = faceBitmap.getWidth();
        faceHeight = faceBitmap.getHeight();

        scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_scan);
        scanHeight = scanBitmap.getHeight();

        xfermode = new PorterDuffXfermode(blendMode);

        setBackgroundResource(R.drawable.camera_mask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (scanning) {
            // The offscreen layer is bounded by scanRect. SRC_IN then blends only against the face
            // drawn inside the layer, not against the mask background, and only the band area is
            // composited back.
            int layer = canvas.saveLayer(scanRect, paint,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                            Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            canvas.drawBitmap(faceBitmap, null, faceRect, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(scanBitmap, null, scanRect, paint);
            // Clears the blend mode so the shared paint draws the face normally in the next frame.
            paint.setXfermode(null);

            canvas.restoreToCount(layer);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: with w=600, h=800 and a 300-pixel-wide face, centerY is 400, scanLeft is 150
        // and scanRight is 450. Both rectangles share these horizontal edges.
        int centerX = w / 2;

        centerY = h / 2;

        int faceWidth2 = faceWidth / 2;
        int faceHeight2 = faceHeight / 2;
        int scanHeight2 = scanHeight / 2;

        scanLeft = centerX - faceWidth2;
        scanRight = centerX + faceWidth2;
        // This is the band's resting, centred position; while the animation runs, updateScanRect
        // replaces it on every frame.
        scanRect = new RectF(scanLeft, centerY - scanHeight2, scanRight, centerY + scanHeight2);
        faceRect = new RectF(scanLeft, centerY - faceHeight2, scanRight, centerY + faceHeight2);
    }

    public void startScan() {
        scanning = true;
        // Swaps to a different mask background while scanning; stopScan does not switch it back.
        setBackgroundResource(R.drawable.camera_scan_mask);

        // The animator is created once and reused by later startScan calls. Its listener reads
        // centerY and faceHeight on every frame, so a resize after the animator exists still takes
        // effect.
        if (scanAnimator == null) {
            scanAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            scanAnimator.setDuration(2000);
            scanAnimator.setInterpolator(new LinearInterpolator());
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // Example: centerY 400, faceHeight 300, fraction 0.5 gives top = 400 - 150 +
                    // 150 = 400 and bottom = 400 + scanHeight. Near fraction 1 the band starts at
                    // the face's bottom edge, so little or nothing of it survives SRC_IN.
                    int top = (int) (centerY - faceHeight / 2 + faceHeight * fraction);
                    int bottom = top + scanHeight;
                    updateScanRect(top, bottom);
                }
            });
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        scanAnimator.start();
    }

    private void updateScanRect(int top, int bottom) {
        scanRect = new RectF(scanLeft, top, scanRight, bottom);
        // postInvalidate is used because this runs from animator callbacks; onDraw reads the new
        // scanRect on the next frame.
        postInvalidate();
    }

    public void stopScan() {
        // Clearing the flag first makes the next onDraw skip the band even before the animator
        // stops.
        scanning = false;
        postInvalidate();
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator when the view leaves the window, so it does not keep
        // posting redraws.
        stopScan();
        super.onDetachedFromWindow();
    }
}
