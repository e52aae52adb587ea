package com.cs.bd.luckydog.core.activity.slot.strategy;

/**
 * The slot screen of AB style 4 (reward after an ad on every second play).
 */
public class QuaternarySlotStrategy extends SlotStrategy {
    public QuaternarySlotStrategy() {
        super("QuaternarySlotStrategy");
    }
}
