package com.nordelor.keyboard.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Whether the app runs with hardware acceleration (the manifest's hardwareAccelerated flag). */
public class HardwareAccelUtil {

    public static boolean isHardwareAccelerationEnabled(Context context) {
        if (!DeviceUtils.isHardwareAccelerationSupported()) {
            return false;
        }
        ApplicationInfo info = context == null ? null : context.getApplicationInfo();
        // Services are built before they have a context: the default of the platform then holds.
        return info == null || (info.flags & ApplicationInfo.FLAG_HARDWARE_ACCELERATED) != 0;
    }
}
