/*
 * Clips a RelativeLayout and everything it draws to either a rounded rectangle or a centered
 * circle, optionally with an inner border, and rejects touches that begin outside that shape.
 * onSizeChanged builds the shared clip path and a matching hit-test region from the current size
 * and padding. draw clips the view's own drawing to that path, and dispatchDraw renders the
 * children into an offscreen layer and masks the layer with the same path. dispatchTouchEvent
 * checks the region, so the shape is only correct after the first size change has built the path.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.res.StyleableIds;

public class RoundedRelativeLayout extends RelativeLayout {
    /**
     * Four x/y radius pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left. They are only used when circle mode is off.
     */
    private float[] cornerRadii = new float[8];
    private RectF boundsRect;
    private Path clipPath;
    private Region clipRegion;
    private Paint paint;
    private boolean circleMode = false;
    private int strokeColor;
    private int strokeWidth;

    public RoundedRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attributeSet, int attr) {
        super(context, attributeSet, attr);

        // Index 1 supplies the default for indices 2 to 5, so one value rounds all four corners
        // and each per-corner value overrides it for that corner. The stroke width defaults to 0,
        // which turns the border off.
        TypedArray mTypedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.StyleableAttrs.roundedRelativeLayout);
        this.circleMode = mTypedArray.getBoolean(0, false);
        this.strokeColor = mTypedArray.getColor(6, Color.WHITE);
        this.strokeWidth = mTypedArray.getDimensionPixelSize(7, 0);
        int n2 = mTypedArray.getDimensionPixelSize(1, 0);
        int leftTopRadio = mTypedArray.getDimensionPixelSize(2, n2);
        int rightTopRadio = mTypedArray.getDimensionPixelSize(3, n2);
        int leftBottomRadio = mTypedArray.getDimensionPixelSize(4, n2);
        int rightBottomRadio = mTypedArray.getDimensionPixelSize(5, n2);
        mTypedArray.recycle();
        this.cornerRadii[0] = leftTopRadio;
        this.cornerRadii[1] = leftTopRadio;
        this.cornerRadii[2] = rightTopRadio;
        this.cornerRadii[3] = rightTopRadio;
        this.cornerRadii[4] = rightBottomRadio;
        this.cornerRadii[5] = rightBottomRadio;
        this.cornerRadii[6] = leftBottomRadio;
        this.cornerRadii[7] = leftBottomRadio;
        this.clipPath = new Path();
        this.clipRegion = new Region();
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Full, unpadded bounds: dispatchDraw uses them for the offscreen layer and for the
        // rectangle that the path is subtracted from.
        this.boundsRect = new RectF(0.0f, 0.0f, width, height);
        RectF rectF = new RectF();
        rectF.left = getPaddingLeft();
        rectF.top = getPaddingTop();
        rectF.right = width - getPaddingRight();
        rectF.bottom = height - getPaddingBottom();
        // The path is rebuilt from scratch on every size change, so no earlier geometry is left in
        // it.
        this.clipPath.reset();
        if (this.circleMode) {
            // The center comes from the full size using integer halving, while the radius comes
            // from the padded rectangle. For example, 200x100 with no padding gives center (100,
            // 50) and radius 50.
            PointF center = new PointF(width / 2, height / 2);
            float radius = rectF.width() >= rectF.height() ? rectF.height() : rectF.width();
            radius /= 2.0f;
            if (Build.VERSION.SDK_INT <= 27) {
                this.clipPath.addCircle(center.x, center.y, radius, Path.Direction.CW);
                this.clipPath.moveTo(0.0f, 0.0f);
                this.clipPath.moveTo(width, height);
            } else {
                float circleTop = center.y - radius;
                this.clipPath.moveTo(rectF.left, circleTop);
                // circleTop + radius equals center.y, so this is the same circle as in the other
                // branch, preceded by a move to its top-left.
                this.clipPath.addCircle(center.x, circleTop + radius, radius, Path.Direction.CW);
            }
        } else {
            this.clipPath.addRoundRect(rectF, this.cornerRadii, Path.Direction.CW);
        }
        // The region is the path clipped to the padded rectangle, truncated to whole pixels; it is
        // used only for touch hit-testing.
        Region region = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        this.clipRegion.setPath(this.clipPath, region);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn into an offscreen layer so the Porter-Duff modes below affect only
        // this view's pixels, not what is already on the canvas underneath.
        canvas.saveLayer(boundsRect, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        if (strokeWidth > 0) {
            // The stroke is centered on the path, so doubling the width puts strokeWidth pixels
            // inside the shape, and the mask later removes the outer half. DST_OUT first erases
            // that band of child pixels, and then the stroke color is painted into the band, so
            // the border does not blend with the content. With strokeWidth 3 the paint is 6 wide
            // and 3 pixels of border remain.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }

        // Both branches keep only the pixels inside the path. DST_IN with the filled path keeps
        // the overlap, while DST_OUT with the bounds minus the path erases everything outside. The
        // xfermode is set again on every pass, so paint state left over from the previous frame
        // does not matter.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        if (Build.VERSION.SDK_INT <= 27) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(clipPath, paint);
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Path path = new Path();
            path.addRect(0, 0, (int) boundsRect.width(), (int) boundsRect.height(), Path.Direction.CW);
            path.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(path, paint);
        }

        // Restoring composites the masked layer back onto the canvas.
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping here also shapes the view's background and foreground, which draw paints
        // outside dispatchDraw and so outside its masked layer.
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // A gesture that starts outside the shape is left unconsumed, and children never see it.
        // Before the first size change the region is empty, so every touch is rejected.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN
                && !this.clipRegion.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
