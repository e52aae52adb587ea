package com.cs.bd.luckydog.core.http.bean;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;

/**
 * How a slot screen is shown.
 */
public class StrategyInfo extends BaseBean {
    @SerializedName("style")
    private int style;

    public int getStyle() {
        return style;
    }
}
