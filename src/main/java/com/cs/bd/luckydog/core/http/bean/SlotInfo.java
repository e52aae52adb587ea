/*
 * Bean for one slot the server offers. It is either parsed by Gson through the no-argument
 * constructor or made from an id alone.
 */
package com.cs.bd.luckydog.core.http.bean;

import android.text.TextUtils;

import com.cs.bd.luckydog.core.db.earn.Lottery;
import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;
import flow.frame.util.JsonUtil;

/**
 * A slot (lottery) the server offers.
 */
public class SlotInfo extends BaseBean {
    @SerializedName("id")
    private int id;
    @SerializedName("key")
    private String key;
    @SerializedName("type")
    private int type;
    @SerializedName("max_count")
    private int maxCount;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("free")
    private boolean free;

    public static SlotInfo fromJson(String json) {
        // Null for null or empty text. Parse errors reach the caller.
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJson(json, SlotInfo.class);
    }

    public SlotInfo() {
    }

    /**
     * Used by AwardResponse when only slot ids are known. Every other field keeps its default.
     */
    public SlotInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isFree() {
        return free;
    }

    /** The scratch raffle's tickets of this slot. */
    public Lottery getLottery() {
        // The ticket kind is looked up from Lottery by the slot's type.
        return Lottery.of(type);
    }
}
