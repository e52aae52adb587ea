package com.nordelor.keyboard.netprofit.event;

/**
 * A reward video was closed; type says which task it was for.
 */
public class RewardVideoClosedEvent extends NetProfitEvent {
    public final int type;

    public RewardVideoClosedEvent(int type) {
        super(type);
        this.type = type;
    }
}
