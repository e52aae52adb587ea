package com.cs.bd.luckydog.core.activity.slot;

import com.cs.bd.luckydog.core.LuckyDogSdk;
import com.cs.bd.luckydog.core.util.SdkLogger;

import flow.frame.util.ToastUtils;

/**
 * Events of the SDK's screens, and the ad loading they lead to.
 */
public final class SlotStats {
    private SlotStats() {
    }

    public static class SlotAdLoader {
        private static final SlotAdLoader INSTANCE = new SlotAdLoader();
        private volatile int lastEvent;

        public static SlotAdLoader getInstance() {
            return INSTANCE;
        }

        /** Tells the user of the event (a SlotEvent: the text shown). */
        public void post(int event) {
            lastEvent = event;
            SdkLogger.debug("SlotStats", "post: ", event);
            ToastUtils.show(LuckyDogSdk.getInstance().getContext(), event);
        }

        public int getLastEvent() {
            return lastEvent;
        }

        /** Loads the slot screen's ad ahead. */
        public void loadAd() {
            com.cs.bd.luckydog.core.activity.slot.preload.SlotAdLoader.getInstance().load();
        }
    }
}
