/*
 * Sets window flags so an activity draws behind a transparent status bar, optionally with dark
 * icons, and pads views down by the bar's height. The remaining public methods are aliases that
 * call applyWindowStyle, applyWindowFlags or fitStatusBar.
 */
package com.sylario.coolkeyboard.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen windows under a transparent status bar, and views moved down below it.
 */
public class ViewStyler {

    /** Lays the window out under a transparent status bar. */
    public static void applyWindowStyle(Activity activity) {
        Window window = activity.getWindow();
        // The translucent-status flag must be off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on for the
        // window to paint the bar with the color set by setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The new bits are ORed into the current visibility rather than replacing it. This keeps
        // flags set elsewhere, such as the light status bar from applyWindowFlags, whichever is
        // called first.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons, for light screens. */
    public static void applyWindowFlags(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void applyStyle(Activity activity) {
        applyWindowStyle(activity);
        applyWindowFlags(activity);
    }

    public static void setupWindow(Activity activity) {
        applyWindowStyle(activity);
    }

    public static void setupStatusBar(Activity activity) {
        applyWindowFlags(activity);
    }

    /** Moves the view's content down by the status bar's height. */
    public static void fitStatusBar(Context context, View view) {
        if (view == null) {
            return;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        // The bar height is added to the existing top padding, so calling this twice on one view
        // moves its content down by two bar heights. A missing resource adds 0.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void fitTopView(Context context, View view) {
        fitStatusBar(context, view);
    }

    public static void applyTitleBarStyle(Context context, View titleBar) {
        fitStatusBar(context, titleBar);
    }
}
