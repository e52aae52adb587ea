package com.nordelor.keyboard.avataremoji.generate;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nordelor.keyboard.avataremoji.data.PortraitInfo;
import com.nordelor.keyboard.avataremoji.portrait.PortraitView2;

/**
 * Portrait views made off screen for the emoji generators: built from a PortraitInfo and laid out
 * at their own size, and measured for the part of them that is drawn.
 */
public class PortraitViewHelper {

    /** A portrait view of the info (a famous avatar's when the info names one), laid out. */
    public static PortraitView2 createView(Context context, PortraitInfo info) {
        PortraitView2 view = new PortraitView2(context);
        view.setPortraitInfo(info);
        if (!TextUtils.isEmpty(info.get("famous"))) {
            view.applyFamousAvatar();
        }
        layout(view);
        return view;
    }

    /** Measures and lays the view out again at its own size, after its pictures changed. */
    public static void layout(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Fills param with where the drawn layers lie in the view: [0] left and [1] top offset as Float,
     * [2] a Rect of left, top, and width and height in right and bottom (the crop form of
     * PortraitFiles.captureView). With nothing drawn, the whole view.
     */
    public static void measureView(PortraitView2 view, Object[] param) {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || child.getWidth() == 0 || child.getHeight() == 0) {
                continue;
            }
            if (child instanceof ImageView) {
                Drawable drawable = ((ImageView) child).getDrawable();
                if (drawable == null) {
                    continue;
                }
            }
            left = Math.min(left, child.getLeft());
            top = Math.min(top, child.getTop());
            right = Math.max(right, child.getRight());
            bottom = Math.max(bottom, child.getBottom());
        }
        if (left == Integer.MAX_VALUE) {
            left = 0;
            top = 0;
            right = view.getWidth();
            bottom = view.getHeight();
        }
        param[0] = (float) left;
        param[1] = (float) top;
        param[2] = new Rect(left, top, right - left, bottom - top);
    }
}
