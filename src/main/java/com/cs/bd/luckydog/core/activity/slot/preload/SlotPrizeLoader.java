package com.cs.bd.luckydog.core.activity.slot.preload;

import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.util.SdkLogger;

/**
 * The prize won on the slot screen, kept for the screen until it is released.
 */
public class SlotPrizeLoader {
    private static final SlotPrizeLoader INSTANCE = new SlotPrizeLoader();
    private volatile RaffleAward prize;

    public static SlotPrizeLoader getInstance() {
        return INSTANCE;
    }

    public void load(RaffleAward prize) {
        this.prize = prize;
        SdkLogger.debug("SlotPrizeLoader", "load: ", prize);
    }

    public RaffleAward getPrize() {
        return prize;
    }

    public void release() {
        prize = null;
    }
}
