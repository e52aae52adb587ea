/*
 * Collects redeem fields into one JSONObject through chained setters. build hands that same object
 * to the caller, so any field set afterwards changes what was built.
 */
package com.cs.bd.luckydog.core.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a redeem of goods, as the server takes them.
 */
public class RedeemParamsBuilder {
    private final JSONObject json = new JSONObject();

    private RedeemParamsBuilder put(String key, Object value) {
        try {
            // Repeated calls for one key keep the last value. A null value removes the key in
            // org.json.
            json.put(key, value);
        } catch (JSONException e) {
            // Rewrapped as unchecked, so the chained setters declare no exceptions.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public RedeemParamsBuilder goodsId(int goodsId) {
        return put("goods_id", goodsId);
    }

    public RedeemParamsBuilder goodsName(String goodsName) {
        return put("goods_name", goodsName);
    }

    public RedeemParamsBuilder price(int price) {
        return put("price", price);
    }

    public RedeemParamsBuilder currency(String currency) {
        return put("currency", currency);
    }

    public RedeemParamsBuilder account(String account) {
        return put("account", account);
    }

    public RedeemParamsBuilder email(String email) {
        return put("email", email);
    }

    public RedeemParamsBuilder userName(String userName) {
        return put("user_name", userName);
    }

    public RedeemParamsBuilder country(String country) {
        return put("country", country);
    }

    public RedeemParamsBuilder phone(String phone) {
        return put("phone", phone);
    }

    public JSONObject build() {
        return json;
    }
}
