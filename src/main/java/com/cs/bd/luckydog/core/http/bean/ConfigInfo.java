package com.cs.bd.luckydog.core.http.bean;

import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;

import java.util.Map;

/**
 * The SDK's configuration from the server: the slot strategy of each scene (the AB test).
 */
public class ConfigInfo extends BaseBean {
    @SerializedName("slot_strategies")
    private Map<String, Integer> slotStrategies;

    /** The strategy of the scene, -1 when the server gives none (then the slot is off). */
    public int getSlotStrategy(int scene) {
        Integer v = slotStrategies != null ? slotStrategies.get(String.valueOf(scene)) : null;
        return v != null ? v : -1;
    }
}
