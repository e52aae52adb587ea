package com.nordelor.keyboard.netprofit.event;

import com.nordelor.keyboard.netprofit.model.UserInfoSync;

/**
 * The coin account was refreshed.
 */
public class AccountEvent extends NetProfitEvent {
    public final UserInfoSync account;

    public AccountEvent(UserInfoSync account) {
        super(0);
        this.account = account;
    }
}
