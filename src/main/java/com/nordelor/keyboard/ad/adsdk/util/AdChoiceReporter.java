package com.nordelor.keyboard.ad.adsdk.util;

import com.nordelor.keyboard.ui.frame.DebugLog;

/**
 * Counts the taps on the "ad choices" mark of an ad card (they are not ad clicks).
 */
public class AdChoiceReporter {

    private static int count;

    public static void report() {
        count++;
        DebugLog.debug("AdChoice", "ad choice tapped, " + count + " so far");
    }

    public static int getCount() {
        return count;
    }
}
