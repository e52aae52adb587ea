package com.nordelor.keyboard.netprofit.bean;

import com.cs.bd.luckydog.core.http.bean.AwardResponse;

/**
 * The outcome of a coin task settled by the lucky-dog SDK: the award, and its data as the SDK
 * gave it (JSON).
 */
public class ProfitResponse {
    private final AwardResponse response;
    private final String data;

    public ProfitResponse(AwardResponse response, String data) {
        this.response = response;
        this.data = data;
    }

    public AwardResponse getResponse() {
        return response;
    }

    public String getData() {
        return data;
    }
}
