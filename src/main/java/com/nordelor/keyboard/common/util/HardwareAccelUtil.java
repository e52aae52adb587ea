package com.nordelor.keyboard.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Whether the app runs with hardware acceleration (the manifest's hardwareAccelerated flag). */
public class HardwareAccelUtil {

    public static boolean isHardwareAccelerationEnabled(Context context) {
        if (!DeviceUtils.isHardwareAccelerationSupported()) {
            return false;
        }
        // The flag is the application's. Services are built before they have a context of their
        // own: the application's is read then, and with none the default of the platform holds.
        Context app = context instanceof android.content.ContextWrapper
                && ((android.content.ContextWrapper) context).getBaseContext() == null
                ? AppUtils.getContext() : context;
        ApplicationInfo info = app == null ? null : app.getApplicationInfo();
        return info == null || (info.flags & ApplicationInfo.FLAG_HARDWARE_ACCELERATED) != 0;
    }
}
