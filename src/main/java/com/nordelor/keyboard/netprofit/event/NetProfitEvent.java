package com.nordelor.keyboard.netprofit.event;

/**
 * An event of the coin account, posted on the RxBus; this one carries coins won.
 */
public class NetProfitEvent {
    public final int coins;

    public NetProfitEvent() {
        this(0);
    }

    public NetProfitEvent(int coins) {
        this.coins = coins;
    }
}
