/*
 * Records redeem and reward-dialog events through Reporter.upload. Each method uses its own name
 * as the event name and its single string argument as the second part, so uploadRedeemShow(ctx,
 * "a") stores uploadRedeemShow||a.
 */
package com.cs.bd.luckydog.core.statistic;

import android.content.Context;

import com.cs.bd.luckydog.core.stat.Reporter;

/**
 * Statistics of the redeem and reward-countdown dialogs. Kept by Reporter.
 */
public final class StatisticsHelper {
    private StatisticsHelper() {
    }

    public static void uploadRedeemShow(Context context, String p1) {
        Reporter.upload("uploadRedeemShow", p1);
    }

    public static void uploadRedeemSubmit(Context context, String p1) {
        Reporter.upload("uploadRedeemSubmit", p1);
    }

    public static void uploadRewardClaim(Context context, String p1) {
        Reporter.upload("uploadRewardClaim", p1);
    }

    public static void uploadRewardDialogShow(Context context, String p1) {
        Reporter.upload("uploadRewardDialogShow", p1);
    }
}
