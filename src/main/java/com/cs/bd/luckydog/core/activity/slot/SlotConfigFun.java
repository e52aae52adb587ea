/*
 * Holds the scene parsed from the launch intent and exposes it through SlotHost, together with the
 * view strategy chosen by the scene's strategy index.
 */
package com.cs.bd.luckydog.core.activity.slot;

import android.content.Intent;

import com.cs.bd.luckydog.core.SlotPossibility;
import com.cs.bd.luckydog.core.activity.slot.strategy.SlotViewStrategies;

import flow.frame.activity.ActivityFun;

public class SlotConfigFun extends ActivityFun implements SlotHost {

    private SlotPossibility scene;

    //读取传入的场景数据
    public void readSceneFromIntent(Intent intent) {
        String stringExtra = intent.getStringExtra(SlotHost.CANONICAL_NAME);
        // If fromJson yields null, the screen has no scene to run, so an IllegalStateException is
        // thrown.
        scene = SlotPossibility.fromJson(stringExtra);
        if (scene == null) {
            throw new IllegalStateException();
        }
    }

    @Override
    public SlotPossibility getScene() {
        return scene;
    }

    @Override
    public SlotViewStrategies getStrategies() {
        // Must be called after readSceneFromIntent. Until then getScene returns null and this line
        // throws a NullPointerException.
        int idx = getScene().getStrategyIdx();
        return SlotViewStrategies.getSlotStrategy(idx);
    }
}
