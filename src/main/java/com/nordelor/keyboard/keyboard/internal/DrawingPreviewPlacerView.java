/*
 * Draws the trail handler's output above its child views, shifted to the keyboard view's origin
 * and clipped to its size, using the geometry last given to setKeyboardViewGeometry. With no
 * handler set, only the children are drawn.
 */
package com.nordelor.keyboard.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A transparent layer over the keyboard window where the key previews, more-keys panels and the
 * gesture trail are drawn, placed where the keyboard view is.
 */
public class DrawingPreviewPlacerView extends RelativeLayout {
    private final int[] keyboardViewOrigin = new int[2];
    private int keyboardViewWidth;
    private int keyboardViewHeight;
    private TrailsHandler trailsHandler;

    public DrawingPreviewPlacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; this makes the trail drawing run.
        setWillNotDraw(false);
    }

    public void setHardwareAcceleration(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public void setKeyboardViewGeometry(int[] origin, int width, int height) {
        // The values are copied, so the caller may reuse its array.
        keyboardViewOrigin[0] = origin[0];
        keyboardViewOrigin[1] = origin[1];
        keyboardViewWidth = width;
        keyboardViewHeight = height;
    }

    void setTrailsHandler(TrailsHandler trailsHandler) {
        this.trailsHandler = trailsHandler;
    }

    public void release() {
        removeAllViews();
        // With the handler cleared, the next onDraw draws no trail.
        trailsHandler = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trailsHandler != null) {
            canvas.save();
            // The translation lets the handler draw in keyboard view coordinates, and the clip
            // keeps its drawing inside the keyboard area.
            canvas.translate(keyboardViewOrigin[0], keyboardViewOrigin[1]);
            canvas.clipRect(0, 0, keyboardViewWidth, keyboardViewHeight);
            trailsHandler.draw(canvas);
            canvas.restore();
        }
    }
}
