/*
 * Keeps one stroked path rebuilt from a tracker's gesture points and paints it when its preview
 * placer view draws. drawTrail resets the path, copies the points as a polyline and invalidates
 * the placer. draw paints only while both visible and drawing are set. setPreviewPlacer links the
 * placer back to this handler, and until it is called drawTrail invalidates nothing.
 */
package com.nordelor.keyboard.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.nordelor.keyboard.input.inputmethod.latin.GestureData;

/**
 * Draws the trail of a gesture over the keyboard while the finger moves.
 */
public class TrailsHandler {
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private DrawingPreviewPlacerView placer;
    private boolean visible = true;
    private boolean drawing;

    public TrailsHandler(TypedArray attributes) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The theme attributes give the colour and width; when they are unset, a translucent
        // default colour and a width of 10 are used.
        paint.setColor(attributes.getColor(41, Color.argb(0xB0, 0x3D, 0x8B, 0xF2)));
        paint.setStrokeWidth(attributes.getDimension(42, 10f));
    }

    public void setPreviewPlacer(DrawingPreviewPlacerView placer) {
        this.placer = placer;
        placer.setTrailsHandler(this);
    }

    public void setTrailColor(int color) {
        paint.setColor(color);
    }

    public void setTrailsVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDrawing() {
        return drawing;
    }

    /** Takes the points of the tracker's gesture; an ended gesture clears the trail. */
    public void drawTrail(GestureCallback tracker) {
        path.reset();
        // drawing follows the tracker on every call, so an ended gesture leaves an empty path that
        // draw then skips.
        drawing = tracker.isInGesture();
        GestureData data = tracker.getGestureData();
        if (drawing && data.getSize() > 0) {
            path.moveTo(data.getXs()[0], data.getYs()[0]);
            for (int i = 1; i < data.getSize(); i++) {
                path.lineTo(data.getXs()[i], data.getYs()[i]);
            }
        }
        if (placer != null) {
            placer.invalidate();
        }
    }

    void draw(Canvas canvas) {
        if (visible && drawing) {
            canvas.drawPath(path, paint);
        }
    }
}
