package com.cs.bd.luckydog.core.activity.slot.strategy;

/**
 * The slot screen of AB style 3 (reward after an ad except the day's first play).
 */
public class TertiarySlotStrategy extends SlotStrategy {
    public TertiarySlotStrategy() {
        super("TertiarySlotStrategy");
    }
}
