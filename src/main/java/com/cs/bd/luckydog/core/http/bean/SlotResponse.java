/*
 * Wraps the slot key of the slot answer. getSlot is null when the answer has no slot.
 */
package com.cs.bd.luckydog.core.http.bean;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;

/**
 * The slot the server currently offers.
 */
public class SlotResponse extends BaseBean {
    @SerializedName("slot")
    private SlotInfo slot;

    public SlotInfo getSlot() {
        return slot;
    }
}
