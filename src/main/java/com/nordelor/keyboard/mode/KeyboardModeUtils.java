package com.nordelor.keyboard.mode;

import android.content.Context;
import android.os.PowerManager;

/**
 * The phone's modes that change how the keyboard draws itself.
 */
public class KeyboardModeUtils {

    /**
     * In battery saver the keyboard shows the blurred still picture instead of the theme's video or
     * GIF background.
     */
    public static boolean isAnimatedBackgroundDisabled(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
