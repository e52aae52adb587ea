/*
 * Persists one slot entry as JSON: an award response together with the slot scene, the slot view
 * strategy index and a message. isPlayable checks whether the entry can be used.
 */
package com.cs.bd.luckydog.core;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cs.bd.luckydog.core.activity.slot.strategy.SlotViewStrategies;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.util.SdkLogger;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;
import flow.frame.util.JsonUtil;

/**
 * <pre>
 * :Description: 持久化的实体类
 * </pre>
 */
public class SlotPossibility extends BaseBean {
    private static final String TAG = "SlotPossibility";
    @SerializedName("mBean")
    private AwardResponse mBean;
    //对应Slot的Scene类型
    @SerializedName("mScene")
    private int mScene;
    @SerializedName("mStrategyIdx")
    private int mStrategyIdx;
    @SerializedName("mMsg")
    private String mMsg;

    SlotPossibility setBean(AwardResponse b) {
        mBean = b;
        return this;
    }

    public AwardResponse getBean() {
        return mBean;
    }

    public int getScene() {
        return mScene;
    }

    public int getStrategyIdx() {
        return mStrategyIdx;
    }

    /**
     * Gives Gson a no-argument constructor for fromJson.
     */
    public SlotPossibility() {
    }

    /**
     * Stores the strategy as its AB style number, which isPlayable maps back through
     * getSlotStrategy, so both must agree. The award is attached separately with setBean.
     */
    public SlotPossibility(int scene, SlotViewStrategies strategy, String msg) {
        mScene = scene;
        mStrategyIdx = strategy.getAbStyle();
        mMsg = msg;
        SdkLogger.debug(TAG, "SlotPossibility: 构建Entrance:", this);
    }


    /**
     * False whenever the award bean is null, even if the strategy is available.
     */
    public boolean isPlayable() {
        return SlotViewStrategies.getSlotStrategy(mStrategyIdx).isAvailable() && mBean != null && mBean.isValid();
    }


    /**
     * Returns null for null, empty or malformed JSON.
     */
    public static @Nullable
    SlotPossibility fromJson(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                return JsonUtil.fromJson(s, SlotPossibility.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                SdkLogger.debugThrowable(TAG, "from: ", e);
            }
        }
        return null;
    }
}
