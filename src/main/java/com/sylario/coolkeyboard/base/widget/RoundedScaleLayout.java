/*
 * A ScaleLayout whose content, background and touch area are shaped to a rounded rectangle or a
 * circle, with an optional border. onSizeChanged rebuilds the shared clipPath from the padded
 * bounds and derives clipRegion from it. draw clips the whole view to that path, dispatchDraw
 * renders children into an offscreen layer and masks it with the same path, and dispatchTouchEvent
 * uses clipRegion to turn away gestures that begin outside the shape. The path stays empty until
 * the first size change.
 */
package com.sylario.coolkeyboard.base.widget;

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

import com.common.app.base.ui.res.values.Styleable;

public class RoundedScaleLayout extends ScaleLayout {

    /**
     * Corner radii in Path.addRoundRect order: an x and y pair for top-left, top-right,
     * bottom-right, then bottom-left.
     */
    private float[] radii = new float[8];
    private boolean circle = false;
    private int strokeColor;
    private int strokeWidth;

    private Path clipPath;
    private RectF bounds;
    private Region clipRegion;
    private Paint paint;

    public RoundedScaleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RoundedScaleLayout);
        this.circle = a.getBoolean(Styleable.RoundedScaleLayout_isCircle, false);
        this.strokeColor = a.getColor(Styleable.RoundedScaleLayout_strokeColor, Color.WHITE);
        this.strokeWidth = a.getDimensionPixelSize(Styleable.RoundedScaleLayout_strokeWidth, 0);
        int cornerRadius = a.getDimensionPixelSize(Styleable.RoundedScaleLayout_cornerRadius, 0);
        // Each corner falls back to cornerRadius, so setting only cornerRadius rounds all four
        // corners equally.
        int topLeftRadius = a.getDimensionPixelSize(Styleable.RoundedScaleLayout_topLeftRadius, cornerRadius);
        int topRightRadius = a.getDimensionPixelSize(Styleable.RoundedScaleLayout_topRightRadius, cornerRadius);
        int bottomLeftRadius = a.getDimensionPixelSize(Styleable.RoundedScaleLayout_bottomLeftRadius, cornerRadius);
        int bottomRightRadius = a.getDimensionPixelSize(Styleable.RoundedScaleLayout_bottomRightRadius, cornerRadius);
        a.recycle();

        radii[0] = radii[1] = topLeftRadius;
        radii[2] = radii[3] = topRightRadius;
        radii[4] = radii[5] = bottomRightRadius;
        radii[6] = radii[7] = bottomLeftRadius;

        clipPath = new Path();
        clipRegion = new Region();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new RectF(0, 0, w, h);

        RectF mClipRect = new RectF();
        mClipRect.left = getPaddingLeft();
        mClipRect.top = getPaddingTop();
        mClipRect.right = w - getPaddingRight();
        mClipRect.bottom = h - getPaddingBottom();

        clipPath.reset();
        if (circle) {
            // The radius is half the shorter side of the padded rect, e.g. a 200x120 area with no
            // padding gives 60, but the center is the view's center, not the padded rect's.
            final float radius = mClipRect.width() >= mClipRect.height() ? mClipRect.height() / 2 :
                    mClipRect.width() / 2;
            PointF point = new PointF(w / 2, h / 2);
            if (Build.VERSION.SDK_INT <= 27) {
                clipPath.addCircle(point.x, point.y, radius, Path.Direction.CW);
                clipPath.moveTo(0, 0);
                clipPath.moveTo(w, h);
            } else {
                clipPath.moveTo(mClipRect.left, point.y - radius);
                clipPath.addCircle(point.x, point.y - radius + radius, radius, Path.Direction.CW);
            }
        } else {
            clipPath.addRoundRect(mClipRect, radii, Path.Direction.CW);
        }

        // clipRegion is the path intersected with the padded rect in whole pixels, so touch tests
        // follow the drawn shape.
        Region region = new Region((int) mClipRect.left, (int) mClipRect.top, (int) mClipRect.right,
                (int) mClipRect.bottom);
        clipRegion.setPath(clipPath, region);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children render into an offscreen layer so the PorterDuff modes below act only on this
        // view's content, not on what lies beneath; restore composites the layer back.
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        if (strokeWidth > 0) {
            // The stroke is centered on the path, so it is drawn at twice the width and the mask
            // below removes the outer half, e.g. strokeWidth 4 draws an 8 px band of which 4 px
            // stays. DST_OUT first clears that band, so the stroke color is not blended with the
            // children under it.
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

        // Color and style are reset because the stroke branch left the paint in STROKE mode with
        // strokeColor; an opaque fill keeps the inside fully visible under the mask.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        if (Build.VERSION.SDK_INT <= 27) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(clipPath, paint);
        } else {
            // Newer versions: erase everything outside the clip path instead of masking with it
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Path clearPath = new Path();
            clearPath.addRect(0, 0, (int) bounds.width(), (int) bounds.height(), Path.Direction.CW);
            clearPath.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(clearPath, paint);
        }

        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping around the whole draw also shapes the view's own background, which the layer in
        // dispatchDraw does not cover.
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gestures that start outside the shape return false without reaching the children, so
        // views underneath can receive them.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN
                || clipRegion.contains((int) event.getX(), (int) event.getY())) {
            // Only ACTION_DOWN is tested, so a gesture that began inside keeps reaching the
            // children after it moves outside the shape.
            return super.dispatchTouchEvent(event);
        }

        return false;
    }
}
