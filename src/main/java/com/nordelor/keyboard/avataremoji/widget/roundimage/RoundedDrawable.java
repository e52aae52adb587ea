/*
 * Paints a bitmap as a rounded rectangle or an oval by filling that shape with a BitmapShader
 * instead of clipping the canvas. Bounds, scale type and border width feed updateMatrix, which
 * computes the shader matrix and drawRect, the area to fill. updateShader then builds a fresh
 * shader from that matrix and the tile modes, so draw only has to fill and stroke the shape. The
 * setters return this for chaining, and the static factories convert other drawables, layer by
 * layer for a LayerDrawable.
 */
package com.nordelor.keyboard.avataremoji.widget.roundimage;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap through a shader clipped to rounded corners (top-left, top-right, bottom-right,
 * bottom-left) or an oval, scaled by the view's scale type, with an optional border.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bitmap's own size, fixed for the drawable's life; updateMatrix maps it into the bounds.
     */
    private final RectF bitmapRect;
    /**
     * The area actually filled: the bounds, or the placed bitmap's area for the fit scale types,
     * inset by half the border width.
     */
    private final RectF drawRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    /**
     * One radius per corner, clockwise from top-left; each is used for both the x and the y
     * radius.
     */
    private final float[] radii = new float[4];
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private float borderWidth;
    private ColorStateList borderColor = ColorStateList.valueOf(0xff000000);
    private boolean oval;
    private Shader.TileMode tileModeX = Shader.TileMode.CLAMP;
    private Shader.TileMode tileModeY = Shader.TileMode.CLAMP;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Needs a non-null bitmap; fromBitmap is the null-tolerant way in.
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        borderPaint.setStyle(Paint.Style.STROKE);
        // The matrix is still the identity here; it is recomputed once bounds are set.
        updateShader();
    }

    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundedDrawable(bitmap);
    }

    public static Drawable fromDrawable(Drawable drawable) {
        // Null and already rounded drawables come back unchanged.
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            for (int i = 0; i < ld.getNumberOfLayers(); i++) {
                // Each layer is converted in place, found by its layer id, and the same
                // LayerDrawable is returned.
                ld.setDrawableByLayerId(ld.getId(i), fromDrawable(ld.getDrawable(i)));
            }
            return ld;
        }
        Bitmap bm = drawableToBitmap(drawable);
        // Falls back to the original drawable when no bitmap can be had, as for a BitmapDrawable
        // holding none.
        return bm == null ? drawable : new RoundedDrawable(bm);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size (getIntrinsicWidth -1, as for shapes) are rendered at
        // the 2-pixel minimum, so a 2x2 ARGB_8888 bitmap is made; drawing sets the source
        // drawable's bounds to that size.
        int w = Math.max(drawable.getIntrinsicWidth(), 2);
        int h = Math.max(drawable.getIntrinsicHeight(), 2);
        if (drawable instanceof ColorDrawable && drawable.getIntrinsicWidth() <= 0) {
            w = h = 2;
        }
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bm;
    }

    private void updateShader() {
        // Rebuilt on every change, so the paint always holds a shader with the current matrix and
        // tile modes.
        BitmapShader shader = new BitmapShader(bitmap, tileModeX, tileModeY);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateMatrix();
    }

    private void updateMatrix() {
        RectF bounds = new RectF(getBounds());
        float bw = bitmapRect.width(), bh = bitmapRect.height();
        shaderMatrix.reset();
        switch (scaleType) {
            case CENTER:
                drawRect.set(bounds);
                // CENTER keeps the bitmap's size: a 100x50 bitmap in 200x200 bounds at the origin
                // is moved by (50, 75), and whatever exceeds the bounds is cut off.
                shaderMatrix.setTranslate((bounds.width() - bw) / 2f + bounds.left, (bounds.height() - bh) / 2f + bounds.top);
                break;
            case CENTER_CROP: {
                drawRect.set(bounds);
                // The larger factor covers both sides: 100x100 into 200x100 gives scale 2 and a
                // 200x200 image moved by (0, -50), so its top and bottom fall outside drawRect.
                float scale = Math.max(bounds.width() / bw, bounds.height() / bh);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate((bounds.width() - bw * scale) / 2f + bounds.left, (bounds.height() - bh * scale) / 2f + bounds.top);
                break;
            }
            case FIT_XY:
            case MATRIX:
                drawRect.set(bounds);
                // Stretches the bitmap over the whole bounds; MATRIX is treated the same way,
                // since no separate image matrix is kept here.
                shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
                break;
            default: {
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                // CENTER_INSIDE never enlarges: a bitmap that fits is only centred, and a larger
                // one is shrunk like FIT_CENTER.
                if (scaleType == ScaleType.CENTER_INSIDE && bw <= bounds.width() && bh <= bounds.height()) {
                    shaderMatrix.setTranslate((bounds.width() - bw) / 2f + bounds.left, (bounds.height() - bh) / 2f + bounds.top);
                } else {
                    shaderMatrix.setRectToRect(bitmapRect, bounds, fit);
                }
                // For these types the shape follows the placed image, not the bounds, so the
                // rounded corners sit on the picture's edges.
                shaderMatrix.mapRect(drawRect, bitmapRect);
                break;
            }
        }
        // The stroke is centred on the shape's outline; insetting by half its width, e.g. 2 px for
        // a 4 px border, keeps the whole border inside the area computed above.
        drawRect.inset(borderWidth / 2f, borderWidth / 2f);
        updateShader();
    }

    @Override
    public void draw(Canvas canvas) {
        if (oval) {
            canvas.drawOval(drawRect, bitmapPaint);
            if (borderWidth > 0) canvas.drawOval(drawRect, borderPaint);
            return;
        }
        Path path = new Path();
        // Each corner's radius is doubled into an x and a y value, in the clockwise order
        // Path.addRoundRect expects.
        path.addRoundRect(drawRect, new float[]{radii[0], radii[0], radii[1], radii[1],
                radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
        canvas.drawPath(path, bitmapPaint);
        if (borderWidth > 0) canvas.drawPath(path, borderPaint);
    }

    @Override
    public boolean isStateful() {
        // Only a border colour list with per-state colours makes the drawable react to state
        // changes.
        return borderColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = borderColor.getColorForState(state, 0);
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            // Returning true asks for a redraw, and only when the border colour actually changed;
            // a state with no colour gets 0, transparent.
            return true;
        }
        return super.onStateChange(state);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach the bitmap paint only; the border keeps its own colour.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners and oval edges leave transparent pixels, so the drawable is never
        // reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    public RoundedDrawable setScaleType(ScaleType scaleType) {
        // Null falls back to FIT_CENTER, the initial type.
        if (scaleType == null) scaleType = ScaleType.FIT_CENTER;
        this.scaleType = scaleType;
        updateMatrix();
        return this;
    }

    public RoundedDrawable setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // The border width changes the inset of drawRect, so the matrix step runs again.
        updateMatrix();
        return this;
    }

    public RoundedDrawable setBorderColor(ColorStateList colors) {
        // Null gives a transparent border; the colour for the current state is applied right away.
        borderColor = colors != null ? colors : ColorStateList.valueOf(0);
        borderPaint.setColor(borderColor.getColorForState(getState(), 0));
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        // Read only at draw time, so no matrix work is needed.
        this.oval = oval;
        return this;
    }

    public RoundedDrawable setTileModeX(Shader.TileMode mode) {
        tileModeX = mode;
        updateShader();
        return this;
    }

    public RoundedDrawable setTileModeY(Shader.TileMode mode) {
        tileModeY = mode;
        updateShader();
        return this;
    }

    /**
     * Corners are given clockwise from top-left and take effect on the next draw.
     */
    public RoundedDrawable setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomRight;
        radii[3] = bottomLeft;
        invalidateSelf();
        return this;
    }
}
