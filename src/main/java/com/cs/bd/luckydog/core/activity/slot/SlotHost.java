/*
 * Lets slot code get the current scene and view strategies from its host; CANONICAL_NAME holds
 * SlotPossibility's canonical class name.
 */
package com.cs.bd.luckydog.core.activity.slot;

import com.cs.bd.luckydog.core.SlotPossibility;
import com.cs.bd.luckydog.core.activity.slot.strategy.SlotViewStrategies;

public interface SlotHost {
    String CANONICAL_NAME = SlotPossibility.class.getCanonicalName();

    SlotPossibility getScene();

    SlotViewStrategies getStrategies();
}
