package com.cs.bd.luckydog.core.http.bean;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;

/**
 * The home data of a raffle activity: how many draws a day it allows.
 */
public class HomeResponse extends BaseBean {
    @SerializedName("daily_limit")
    private int dailyLimit;

    public int getDailyLimit() {
        return dailyLimit;
    }
}
