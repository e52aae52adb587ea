/*
 * Holds the parsed answer of a draw and derives the award, the slot and some validity checks from
 * it. Most award getters return the first entry of awards through getRaffleAward, while findAward
 * searches the entries by lottery id. getSlotInfo prefers the full slots array and falls back to a
 * SlotInfo built from the first slot id. isValid needs home data and a first award of a supported
 * type.
 */
package com.cs.bd.luckydog.core.http.bean;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import flow.frame.util.BaseBean;
import flow.frame.util.JsonUtil;

import java.util.List;

/**
 * The result of a raffle request (POST /api/v1/lottery): the activity, its home data and the
 * awards drawn.
 */
public class AwardResponse extends BaseBean implements Timestamped {
    @SerializedName("activity_id")
    private long activityId;
    @SerializedName("group_id")
    private int groupId;
    @SerializedName("home")
    private HomeResponse home;
    @SerializedName("awards")
    private List<RaffleAward> awards;
    @SerializedName("slots")
    private SlotInfo[] slots;
    @SerializedName("slot_ids")
    private int[] slotIds;
    /**
     * Filled from the JSON timestamp key or through the setter of Timestamped.
     */
    @SerializedName("timestamp")
    private long timeMillis;

    /**
     * Gives null for null or empty text, and null when parsing throws JsonSyntaxException.
     */
    public static AwardResponse fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtil.fromJson(json, AwardResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public long getActivityId() {
        return activityId;
    }

    public int getGroupId() {
        return groupId;
    }

    public HomeResponse getHome() {
        return home;
    }

    public List<RaffleAward> getAwards() {
        return awards;
    }

    @Override
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setSlots(SlotInfo[] slots) {
        this.slots = slots;
    }

    public void setSlotIds(int[] slotIds) {
        this.slotIds = slotIds;
    }

    /** The award drawn (the first one), or null. */
    public RaffleAward getRaffleAward() {
        // Null when awards is missing or empty. Otherwise it is index 0, which can itself be null.
        return awards == null || awards.isEmpty() ? null : awards.get(0);
    }

    public RaffleAward getAward() {
        return getRaffleAward();
    }

    public RaffleAward getAwardItem() {
        return getRaffleAward();
    }

    /** The prize of a slot draw: its award. */
    public RaffleAward getPrizeId() {
        return getRaffleAward();
    }

    public RaffleAward getRecord() {
        return getRaffleAward();
    }

    public RaffleAward findAward(int lotteryId) {
        if (awards != null) {
            for (RaffleAward award : awards) {
                // Null entries are skipped, and when several entries match, the first one wins.
                if (award != null && award.getLotteryId() == lotteryId) {
                    return award;
                }
            }
        }
        return null;
    }

    /** The slot the draw was made on: the first one given, or one made from the first id. */
    public SlotInfo getSlotInfo() {
        if (slots != null && slots.length > 0) {
            return slots[0];
        }
        if (slotIds != null && slotIds.length > 0) {
            // The SlotInfo made here has only its id set. Key, type and the other fields keep
            // their defaults.
            return new SlotInfo(slotIds[0]);
        }
        return null;
    }

    public boolean isRaffleAvailable() {
        return getRaffleAward() != null;
    }

    public boolean isSupported() {
        RaffleAward award = getRaffleAward();
        return award != null && award.isSupported();
    }

    public boolean isValid() {
        // For example, a first award of type 5 with home present gives true, while a missing home
        // gives false whatever the award.
        return home != null && isSupported();
    }
}
