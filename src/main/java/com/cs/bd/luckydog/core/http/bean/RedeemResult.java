/*
 * Bean for the answer to a redeem, holding the order id, the status and the credits left. fromJson
 * returns null on null or empty text and lets parse errors through.
 */
package com.cs.bd.luckydog.core.http.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;
import flow.frame.util.JsonUtil;

/**
 * The server's answer to a redeem: the order and the credits left.
 */
public class RedeemResult extends BaseBean {
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("status")
    private int status;
    @SerializedName("credits")
    private int credits;

    public static RedeemResult fromJson(String json) {
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, RedeemResult.class);
    }

    public String getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }

    public int getCredits() {
        return credits;
    }
}
