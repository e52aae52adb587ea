/*
 * Records statistics events as strings. upload joins its parts with "||", appends the result to an
 * in-memory list and logs it, and getEvents returns a copy of that list. Each typed method fixes
 * the event name as the first part.
 */
package com.cs.bd.luckydog.core.stat;

import android.content.Context;

import com.cs.bd.luckydog.core.util.SdkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of the slot screen. No statistics SDK is bundled with this app, so the events are
 * logged and kept in memory.
 */
public final class Reporter {
    /**
     * Guarded by the class lock, so read or change it only inside the synchronized methods.
     */
    private static final List<String> EVENTS = new ArrayList<>();

    private Reporter() {
    }

    public static synchronized void upload(String... parts) {
        // For example, upload("slot_claim", "s1", "r9") stores slot_claim||s1||r9. A null part is
        // joined as the text null.
        String event = android.text.TextUtils.join("||", parts);
        EVENTS.add(event);
        SdkLogger.debug("Reporter", "upload: ", event);
    }

    public static synchronized List<String> getEvents() {
        // Returns a snapshot, so callers can iterate over it while uploads continue.
        return new ArrayList<>(EVENTS);
    }

    public static void uploadCloseClick(Context context, String strategyId) {
        upload("slot_close_click", strategyId);
    }

    public static void uploadExit(Context context, String strategyId, String type, String requestId) {
        upload("slot_exit", strategyId, type, requestId);
    }

    public static void uploadAdShow(Context context, String strategyId, String adId) {
        upload("slot_ad_show", strategyId, adId);
    }

    public static void uploadClaim(Context context, String strategyId, String requestId) {
        upload("slot_claim", strategyId, requestId);
    }

    public static void uploadClaimResult(Context context, String strategyId, String requestId, String result, String count) {
        upload("slot_claim_result", strategyId, requestId, result, count);
    }
}
