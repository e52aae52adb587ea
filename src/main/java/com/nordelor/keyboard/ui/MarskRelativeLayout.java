/*
 * Draws a translucent black layer over the laid-out children while the view is pressed, and
 * redraws on every pressed-state change so the layer follows the touch.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A card that draws a dark mask over itself while pressed.
 */
public class MarskRelativeLayout extends RelativeLayout {

    private static final int MASK = Color.argb(0x33, 0, 0, 0);

    public MarskRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(MASK);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A press only changes the drawable state, so invalidate is needed to run dispatchDraw
        // again and add or drop the mask.
        invalidate();
    }
}
