/*
 * Records raffle, scratch and result-screen events through Reporter.upload. Each method passes its
 * own name as the event name, followed by its string arguments in order. A call therefore lands in
 * Reporter's in-memory list as, for example, uploadRaffleStart||p1||p2.
 */
package com.cs.bd.luckydog.core.statistic;

import android.content.Context;

import com.cs.bd.luckydog.core.stat.Reporter;

/**
 * Statistics of the raffle and slot reward screens. Kept by Reporter.
 */
public final class Statistics {
    private Statistics() {
    }

    /**
     * The event name is a string literal copied from the method name. Renaming the method without
     * changing the string leaves the two apart, and renaming the string splits the events recorded
     * under the old name.
     */
    public static void uploadAdMiss(Context context, String p1) {
        Reporter.upload("uploadAdMiss", p1);
    }

    public static void uploadAdShow(Context context, String p1, String p2) {
        Reporter.upload("uploadAdShow", p1, p2);
    }

    public static void uploadAwardClick(Context context, String p1) {
        Reporter.upload("uploadAwardClick", p1);
    }

    /**
     * Three values follow the event name here, so the stored event has four parts separated by ||.
     */
    public static void uploadGiveUpChoice(Context context, String p1, String p2, String p3) {
        Reporter.upload("uploadGiveUpChoice", p1, p2, p3);
    }

    public static void uploadRaffleBack(Context context, String p1) {
        Reporter.upload("uploadRaffleBack", p1);
    }

    public static void uploadRaffleShow(Context context, String p1) {
        Reporter.upload("uploadRaffleShow", p1);
    }

    public static void uploadRaffleStart(Context context, String p1, String p2) {
        Reporter.upload("uploadRaffleStart", p1, p2);
    }

    public static void uploadResultClose(Context context, String p1) {
        Reporter.upload("uploadResultClose", p1);
    }

    public static void uploadResultShow(Context context, String p1) {
        Reporter.upload("uploadResultShow", p1);
    }

    public static void uploadScratch(Context context, String p1, String p2) {
        Reporter.upload("uploadScratch", p1, p2);
    }

    public static void uploadScratchStart(Context context, String p1) {
        Reporter.upload("uploadScratchStart", p1);
    }

    public static void uploadSecondaryDialogShow(Context context, String p1) {
        Reporter.upload("uploadSecondaryDialogShow", p1);
    }
}
