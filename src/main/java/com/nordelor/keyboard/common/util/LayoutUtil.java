package com.nordelor.keyboard.common.util;

import android.view.View;
import android.view.ViewGroup;

/** View measuring and click throttling. */
public class LayoutUtil {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static final int TAG_LAST_CLICK = 0x7f0f0fff;

    /** Measures a view that isn't laid out yet, with its own layout params or wrap_content. */
    public static void measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int heightSpec = lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /** True when the same view was clicked less than half a second ago. */
    public static boolean isFastClick(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        Object last = view.getTag(TAG_LAST_CLICK);
        view.setTag(TAG_LAST_CLICK, now);
        return last instanceof Long && now - (Long) last < FAST_CLICK_INTERVAL;
    }
}
