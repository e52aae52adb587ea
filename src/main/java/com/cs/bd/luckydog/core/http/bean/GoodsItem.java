/*
 * Bean for one redeemable good parsed from the goods lists. getPrice and getCreditPrice both
 * return the credit_price field.
 */
package com.cs.bd.luckydog.core.http.bean;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;

/**
 * A redeemable good: its price in credits and what it is worth in money.
 */
public class GoodsItem extends BaseBean {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("credit_price")
    private int creditPrice;
    /**
     * currency_price, unit and value are strings copied from the JSON unchanged.
     */
    @SerializedName("currency_price")
    private String currencyPrice;
    @SerializedName("unit")
    private String unit;
    @SerializedName("value")
    private String value;
    @SerializedName("ticket_count")
    private int ticketCount;
    /**
     * The ticket and target counts are kept as the server sends them, and this bean does no
     * arithmetic on them.
     */
    @SerializedName("target_count")
    private int targetCount;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The price in credits. */
    public int getPrice() {
        return creditPrice;
    }

    public int getCreditPrice() {
        return creditPrice;
    }

    public String getCurrencyPrice() {
        return currencyPrice;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public int getTargetCount() {
        return targetCount;
    }
}
