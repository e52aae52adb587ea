package com.sylario.coolkeyboard.base.utils;

import android.content.Context;
import android.view.View;

/**
 * Views under a transparent status bar.
 */
public class StatusBarUtils {

    public static void fitStatusBar(Context context, View view) {
        ViewStyler.fitStatusBar(context, view);
    }
}
