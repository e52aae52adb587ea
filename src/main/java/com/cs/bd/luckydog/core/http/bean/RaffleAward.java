/*
 * Bean for one drawn award. fromJson and fromString turn text into an award and give null for
 * empty text or a JsonSyntaxException. isSupported accepts only types 4 and 5. The icon and the
 * reel images are looked up from Slot, by type or by the award itself.
 */
package com.cs.bd.luckydog.core.http.bean;

import android.text.TextUtils;

import com.cs.bd.luckydog.core.db.earn.Slot;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;
import flow.frame.util.JsonUtil;

/**
 * One award of a raffle or slot draw.
 */
public class RaffleAward extends BaseBean implements Amount {
    /** Type of a coin award. */
    public static final int TYPE_COIN = 5;
    /** Type of a money award with decimals. */
    public static final int TYPE_MONEY = 4;

    /**
     * Boxed, so a missing award_id stays null, and RedeemRequest then leaves it out of its body
     * because org.json's put with null removes the key.
     */
    @SerializedName("award_id")
    private Integer awardId;
    @SerializedName("lottery_id")
    private int lotteryId;
    @SerializedName("type")
    private int type;
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;
    @SerializedName("currency")
    private String currency;
    @SerializedName("chest_type")
    private int chestType;
    @SerializedName("raffle_type")
    private String raffleType;

    public static RaffleAward fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtil.fromJson(json, RaffleAward.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static RaffleAward fromString(String s) {
        return fromJson(s);
    }

    public Integer getAwardId() {
        return awardId;
    }

    public int getLotteryId() {
        return lotteryId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        // Unlike getValue, this never returns null: a missing value gives an empty string.
        return value != null ? value : "";
    }

    public String getCurrency() {
        return currency;
    }

    public int getChestType() {
        return chestType;
    }

    /** Awards of a slot draw. */
    public boolean isSlot() {
        // The constant is compared first, so a null raffle_type gives false.
        return "slot".equals(raffleType);
    }

    /** Only coin and money awards are known to this SDK. */
    public boolean isSupported() {
        // For example, type 5 passes, while 0, the default when type is missing, fails.
        return type == TYPE_COIN || type == TYPE_MONEY;
    }

    public int getIconRes() {
        return Slot.iconOf(type);
    }

    /** The reel images that show this award. */
    public Slot getSlot() {
        return Slot.of(this);
    }
}
