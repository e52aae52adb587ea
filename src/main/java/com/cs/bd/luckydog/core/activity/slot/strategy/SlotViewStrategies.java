package com.cs.bd.luckydog.core.activity.slot.strategy;

import android.content.Context;

/**
 * The ways the slot screen may be shown, by their AB style number:
 * 1 rewards at once, 2 rewards after an ad, 3 after an ad except the day's first play,
 * 4 after an ad on every second play of the day; anything else turns the slot off.
 */
public enum SlotViewStrategies {
    DISABLE(0, false),
    PRIMARY(1, false),
    SECONDARY(2, true),
    TERTIARY(3, true),
    QUATERNARY(4, true);

    private final int abStyle;
    private final boolean rewardAfterAd;

    SlotViewStrategies(int abStyle, boolean rewardAfterAd) {
        this.abStyle = abStyle;
        this.rewardAfterAd = rewardAfterAd;
    }

    public static SlotViewStrategies getSlotStrategy(int abStyle) {
        for (SlotViewStrategies s : values()) {
            if (s.abStyle == abStyle) {
                return s;
            }
        }
        return DISABLE;
    }

    public int getAbStyle() {
        return abStyle;
    }

    public boolean isAvailable() {
        return this != DISABLE;
    }

    public boolean isRewardAfterAd() {
        return rewardAfterAd;
    }

    /**
     * Whether the reward of this play waits for an ad.
     *
     * @param playedToday plays of the slot so far today
     */
    public boolean needShowAd(Context context, int playedToday) {
        switch (this) {
            case SECONDARY:
                return true;
            case TERTIARY:
                return playedToday > 0;
            case QUATERNARY:
                return playedToday % 2 == 1;
            default:
                return false;
        }
    }

    public SlotStrategy newInstance() {
        switch (this) {
            case PRIMARY:
                return new PrimarySlotStrategy();
            case SECONDARY:
                return new SecondarySlotStrategy();
            case TERTIARY:
                return new TertiarySlotStrategy();
            case QUATERNARY:
                return new QuaternarySlotStrategy();
            default:
                throw new IllegalStateException("The slot is off: " + this);
        }
    }
}
