package com.nordelor.keyboard.netprofit.event;

import com.nordelor.keyboard.netprofit.model.UserInfoSync;

/**
 * The user's coin account as last read.
 */
public class UserInfoEvent extends NetProfitEvent {
    public final UserInfoSync userInfo;

    public UserInfoEvent(UserInfoSync userInfo) {
        super(0);
        this.userInfo = userInfo;
    }
}
