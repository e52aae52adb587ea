package com.nordelor.keyboard.netprofit.event;

/**
 * Coins were added to the account.
 */
public class CoinAddEvent extends NetProfitEvent {
    public final int coins;

    public CoinAddEvent(int coins) {
        super(0);
        this.coins = coins;
    }
}
