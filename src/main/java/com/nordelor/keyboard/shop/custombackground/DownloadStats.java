package com.nordelor.keyboard.shop.custombackground;

import com.nordelor.keyboard.ui.frame.DebugLog;

/** Notes each finished half (portrait or landscape picture) of an online background download. */
public class DownloadStats {

    private static int portraitCount;
    private static int landscapeCount;

    public static synchronized void recordSuccess(boolean isLand) {
        if (isLand) {
            landscapeCount++;
        } else {
            portraitCount++;
        }
        DebugLog.logDebug("CustomBg", "downloaded: portrait " + portraitCount + ", landscape " + landscapeCount);
    }
}
