/*
 * Carries the outcome of one event across processes as JSON under the Gson names below. Success
 * results hold the award object plus its string form in data, while failures hold an error code
 * and message. fromJson answers null for empty or malformed text, so callers must treat null as no
 * result.
 */
package com.cs.bd.luckydog.core.helper.launch;

import android.text.TextUtils;

import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;
import flow.frame.util.JsonUtil;

/**
 * The outcome of settling a custom event: the award on success, else the error. Crosses the
 * process boundary as JSON.
 */
public class LaunchResult extends BaseBean {
    @SerializedName("event")
    private int event;
    @SerializedName("success")
    private boolean success;
    @SerializedName("result")
    private AwardResponse result;
    @SerializedName("data")
    private String data;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_message")
    private String errorMessage;

    /** A failed result. */
    public LaunchResult(int event, String errorMessage, String data) {
        // Failures built here carry error code 0.
        this(event, 0, errorMessage, data);
    }

    public LaunchResult(int event, int errorCode, String errorMessage, String data) {
        this.event = event;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static LaunchResult success(int event, AwardResponse result) {
        // Starts as a failure with no message, then switches success on; errorCode stays 0, and
        // data is null when the award is null.
        LaunchResult r = new LaunchResult(event, null, result != null ? result.toString() : null);
        r.success = true;
        r.result = result;
        return r;
    }

    public static LaunchResult fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtil.fromJson(json, LaunchResult.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public int getEvent() {
        return event;
    }

    public boolean isSuccess() {
        return success;
    }

    public AwardResponse getResult() {
        return result;
    }

    public String getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
