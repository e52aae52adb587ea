/*
 * Bean for one entry of the redeem history list, read-only once parsed.
 */
package com.cs.bd.luckydog.core.http.bean;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;

/**
 * One past redeem of the user.
 */
public class RedeemRecord extends BaseBean {
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("goods_id")
    private int goodsId;
    @SerializedName("goods_name")
    private String goodsName;
    @SerializedName("price")
    private int price;
    @SerializedName("status")
    private int status;
    /**
     * The raw long from the JSON, with no unit conversion applied here.
     */
    @SerializedName("time")
    private long time;

    public String getOrderId() {
        return orderId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }
}
