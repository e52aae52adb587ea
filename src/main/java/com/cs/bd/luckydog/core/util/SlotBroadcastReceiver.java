/*
 * Carries a raffle award, serialized with toString, and an optional scene number from send to this
 * receiver through one broadcast action. onReceive parses the award back with
 * RaffleAward.fromString and hands it to onRewarded, which subclasses override. The action and
 * extra keys are built from class canonical names.
 */
package com.cs.bd.luckydog.core.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.cs.bd.luckydog.core.activity.slot.SlotActivity;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;

import flow.frame.receiver.BaseReceiver;
import flow.frame.receiver.BroadcastSender;

/**
 * <pre>
 * It's a broadcast receiver for Slot
 */
public class SlotBroadcastReceiver extends BaseReceiver {

    private static final String ACTION_REWARDED = SlotBroadcastReceiver.class.getCanonicalName()
            + ".ACTION_REWARDED";

    private static final String EXTRA_SOURCE = RaffleAward.class.getCanonicalName();

    private static final String EXTRA_SCENE = SlotActivity.class.getCanonicalName() + ".SCENE";

    /**
     * Create the receiver
     */
    public SlotBroadcastReceiver() {
        super("SlotBroadcastReceiver", ACTION_REWARDED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String awardStr = intent != null ? intent.getStringExtra(EXTRA_SOURCE) : null;
        // Integer.MIN_VALUE is both the read default and the value callers of send may pass for
        // unknown, so it and a missing extra both reach onRewarded as null.
        Integer scene = null;
        if (intent != null && intent.hasExtra(EXTRA_SCENE)) {
            scene = intent.getIntExtra(EXTRA_SCENE, Integer.MIN_VALUE);
        }
        RaffleAward award = RaffleAward.fromString(awardStr);

        // When fromString yields null, onRewarded is not called.
        if (award != null) {
            onRewarded(award, scene != null && scene != Integer.MIN_VALUE ? scene : null);
        }
    }

    protected void onRewarded(RaffleAward award, @Nullable Integer scene) {
    }

    /**
     * To send the argument to this receiver
     * @param scene use null or Integer.MIN_VALUE for unknown
     */
    public static void send(Context context, RaffleAward award, @Nullable Integer scene) {
        Intent intent = new Intent(ACTION_REWARDED);
        // The award must be non-null because toString is called on it.
        String source = award.toString();
        intent.putExtra(EXTRA_SOURCE, source);
        if (scene != null) {
            intent.putExtra(EXTRA_SCENE, scene);
        }
        BroadcastSender.getInstance(context, false).send(intent);
    }
}
