package com.nordelor.keyboard.netprofit.event;

import com.nordelor.keyboard.netprofit.model.UserInfoSync;

/**
 * The user's coin account as last read.
 */
public class UserInfoEvent extends NetProfitEvent {
    public final UserInfoSync userInfo;

    public UserInfoEvent(UserInfoSync userInfo) {
        this.userInfo = userInfo;
    }
}
