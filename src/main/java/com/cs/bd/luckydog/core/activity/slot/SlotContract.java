package com.cs.bd.luckydog.core.activity.slot;

import com.cs.bd.luckydog.core.activity.base.IPresenter;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;

public interface SlotContract extends IPresenter {
    void pickSlot();

    /**
     * Shows the loaded ad; false when there is none.
     */
    boolean showAd();

    void claim(AwardResponse result);

    void refreshCredit();

    void refreshScore();
}
