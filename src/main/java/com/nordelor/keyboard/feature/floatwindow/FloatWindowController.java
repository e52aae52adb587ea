package com.nordelor.keyboard.feature.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.nordelor.keyboard.floatwindow.manager.FloatWindowManager;

/**
 * Tells whether the floating window is on: the user let the app draw over other apps and the
 * window was opened from the money tab's float-window task.
 */
public class FloatWindowController {

    private static final FloatWindowController INSTANCE = new FloatWindowController();

    public static FloatWindowController getInstance() {
        return INSTANCE;
    }

    public boolean isFloatWindowEnabled(Context context) {
        boolean permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        return permitted && FloatWindowManager.getInstance().isEnabled();
    }
}
