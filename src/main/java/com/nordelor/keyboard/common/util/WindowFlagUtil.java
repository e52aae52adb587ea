package com.nordelor.keyboard.common.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Window flags of full-screen detail screens: drawn under a translucent status bar. */
public class WindowFlagUtil {

    public static void applyWindowFlags(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
