package com.nordelor.keyboard.netprofit.event;

/**
 * A reward video was watched to the end; type says which task it rewards.
 */
public class RewardVideoEvent extends NetProfitEvent {
    public final int type;

    public RewardVideoEvent(int type) {
        super(type);
        this.type = type;
    }
}
