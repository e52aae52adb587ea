/*
 * Wallet bean parsed from JSON, with text helpers for display. getPrimaryText gives the points as
 * a number string, and getSecondaryText gives the cash prefixed by its currency.
 */
package com.cs.bd.luckydog.core.http.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;
import flow.frame.util.JsonUtil;

/**
 * The user's wallet: points (coins) and the cash they are worth.
 */
public class CreditInfo extends BaseBean implements Timestamped {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("point")
    private int point;
    @SerializedName("cash")
    private String cash;
    @SerializedName("currency")
    private String currency;
    @SerializedName("email")
    private String email;
    @SerializedName("gender")
    private int gender;
    @SerializedName("country")
    private String country;
    @SerializedName("avatar")
    private String avatar;
    /**
     * Filled from the JSON timestamp key or through the setter of Timestamped.
     */
    @SerializedName("timestamp")
    private long timeMillis;

    public static CreditInfo fromJson(String json) {
        // Returns null for null or empty text. Any exception from JsonUtil reaches the caller.
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, CreditInfo.class);
    }

    public String getUserId() {
        return userId;
    }

    public int getPoint() {
        return point;
    }

    public String getCash() {
        return cash;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getCountry() {
        return country;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getCoinText() {
        return String.valueOf(point);
    }

    public String getCashText() {
        // Missing parts get defaults: no currency gives an empty prefix and no cash gives 0. So
        // currency "$" with cash "1.5" reads $1.5, and both missing reads 0.
        return (currency != null ? currency : "") + (cash != null ? cash : "0");
    }

    public String getPrimaryText() {
        return getCoinText();
    }

    public String getSecondaryText() {
        return getCashText();
    }
}
