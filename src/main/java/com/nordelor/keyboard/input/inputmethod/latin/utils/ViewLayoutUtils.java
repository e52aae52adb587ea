/*
 * Builds layout params that fit a frame or relative parent, and moves a view by setting its size
 * and its left and top margins, so a view given params by createLayoutParams can later be placed
 * by positionView.
 */
package com.nordelor.keyboard.input.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Places a view at a given position and size inside a frame or relative layout.
 */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    public static ViewGroup.MarginLayoutParams createLayoutParams(ViewGroup placer, int width, int height) {
        // The parent's own params type is picked so that the parent accepts them; any other parent
        // gets plain margin params.
        if (placer instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        } else if (placer instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        }
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    public static void positionView(View view, int x, int y, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view whose params carry no margins, or that has no params, is left where it is.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.width = width;
            marginLayoutParams.height = height;
            // x and y become the left and top margins, so (120, 40) puts the view 120 px right of
            // and 40 px below the parent's top-left corner.
            marginLayoutParams.setMargins(x, y, 0, 0);
            view.setLayoutParams(marginLayoutParams);
        }
    }
}
