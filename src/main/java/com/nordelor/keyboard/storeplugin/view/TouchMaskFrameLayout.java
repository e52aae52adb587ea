/*
 * Draws a translucent dark wash over its children while pressed, and redraws on every change of
 * pressed state so the wash appears and vanishes at once.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame that darkens its content while it is pressed, as feedback for a tap on a store item. */
public class TouchMaskFrameLayout extends FrameLayout {

    /**
     * Black at alpha 0x22, about 13% opacity.
     */
    private static final int MASK_COLOR = 0x22000000;

    public TouchMaskFrameLayout(Context context) {
        this(context, null);
    }

    public TouchMaskFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchMaskFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so it covers them.
        if (isPressed()) {
            canvas.drawColor(MASK_COLOR);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // Redraws so dispatchDraw adds or drops the mask for the new state.
        invalidate();
    }
}
