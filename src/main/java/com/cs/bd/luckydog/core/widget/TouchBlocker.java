package com.cs.bd.luckydog.core.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch of the view it is set on.
 */
public class TouchBlocker implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
