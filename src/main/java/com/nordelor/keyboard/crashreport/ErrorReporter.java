package com.nordelor.keyboard.crashreport;

import android.app.ActivityManager;
import android.content.Context;

import com.sylario.coolkeyboard.base.app.BaseApplication;

/**
 * Device facts that go with error and feedback reports.
 */
public class ErrorReporter {

    /**
     * Total memory of the device in bytes, 0 when unknown.
     */
    public static long getTotalMemSize() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info == null ? 0 : info.totalMem;
    }

    /**
     * Memory available to apps in bytes, 0 when unknown.
     */
    public static long getFreeMemSize() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info == null ? 0 : info.availMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }
}
