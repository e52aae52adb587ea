package com.cs.bd.luckydog.core.http.entity;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;

/**
 * A server answer that carries no data beyond its outcome.
 */
public class ResponseEntity extends BaseBean {
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}
