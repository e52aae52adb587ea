package com.nordelor.keyboard.ramclear.util;

/**
 * An app that runs on the device, as the clean animation shows it.
 */
public class RunningAppInfo {

    public final String packageName;

    public RunningAppInfo(String packageName) {
        this.packageName = packageName;
    }
}
