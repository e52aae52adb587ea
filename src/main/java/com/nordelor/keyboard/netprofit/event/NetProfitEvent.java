package com.nordelor.keyboard.netprofit.event;

/**
 * An event of the coin rewards, posted on the RxBus: its type says which reward was earned (the
 * reward type a reward video was shown with, e.g. 8 turntable coins, 9 scratch card double).
 */
public class NetProfitEvent {

    public final int type;

    public NetProfitEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
