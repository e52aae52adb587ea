package com.cs.bd.luckydog.core.activity.base;

import com.cs.bd.luckydog.core.activity.slot.preload.SlotAdLoader;

/**
 * The data part of a screen that shows the SDK's ads.
 */
public class BaseDataFun extends DataFun implements IPresenter {
    public SlotAdLoader getAdHelper() {
        return SlotAdLoader.getInstance();
    }
}
