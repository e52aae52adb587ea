package com.cs.bd.luckydog.core.activity.slot.strategy;

/**
 * The slot screen of AB style 2 (reward after an ad).
 */
public class SecondarySlotStrategy extends SlotStrategy {
    public SecondarySlotStrategy() {
        super("SecondarySlotStrategy");
    }
}
