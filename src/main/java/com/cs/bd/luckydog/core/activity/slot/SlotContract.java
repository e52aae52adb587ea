package com.cs.bd.luckydog.core.activity.slot;

import com.cs.bd.luckydog.core.activity.base.IPresenter;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;

public interface SlotContract extends IPresenter {
    void startSpin();

    void stopSpin();

    /**
     * Reports whether the reels are still animating a spin.
     */
    boolean isRunning();

    void showResult(AwardResponse result);

    void hideLoading();
}
