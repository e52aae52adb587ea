package com.nordelor.keyboard.netprofit.event;

/**
 * Coins were added to the account.
 */
public class CoinAddEvent extends NetProfitEvent {
    public CoinAddEvent(int coins) {
        super(coins);
    }
}
