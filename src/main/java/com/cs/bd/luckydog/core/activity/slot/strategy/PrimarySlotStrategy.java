package com.cs.bd.luckydog.core.activity.slot.strategy;

/**
 * The slot screen of AB style 1 (reward at once).
 */
public class PrimarySlotStrategy extends SlotStrategy {
    public PrimarySlotStrategy() {
        super("PrimarySlotStrategy");
    }
}
