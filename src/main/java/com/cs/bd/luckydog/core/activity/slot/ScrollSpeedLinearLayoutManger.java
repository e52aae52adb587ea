/*
 * A vertical, non-reversed LinearLayoutManager whose smooth scrolls take millisPerInch divided by
 * the screen density per pixel. Every smoothScrollToPosition call builds a new scroller, so a
 * speed set beforehand applies to the next scroll.
 */
package com.cs.bd.luckydog.core.activity.slot;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A vertical layout manager whose smooth scroll speed can be slowed, for the slot reels.
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
    private float millisPerInch = 25f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, VERTICAL, false);
    }

    public void setSlowSpeed() {
        // Four times slower than normal: 100 ms per inch against 25.
        millisPerInch = 100f;
    }

    public void setNormalSpeed() {
        millisPerInch = 25f;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // For example 25 ms per inch at 480 dpi gives about 0.052 ms per pixel.
                return millisPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
