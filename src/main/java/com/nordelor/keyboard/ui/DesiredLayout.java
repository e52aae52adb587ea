package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame laid out at the size its owner asks for (the keyboard preview of the background pages),
 * whatever its parent offers. With intercepting on, it keeps the touches from its children.
 */
public class DesiredLayout extends FrameLayout {

    private int desiredWidth;
    private int desiredHeight;
    private boolean interceptEnabled = true;

    public DesiredLayout(Context context) {
        super(context);
    }

    public DesiredLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDesiredSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
        requestLayout();
    }

    public void setInterceptEnabled(boolean enabled) {
        interceptEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (desiredWidth > 0 && desiredHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
