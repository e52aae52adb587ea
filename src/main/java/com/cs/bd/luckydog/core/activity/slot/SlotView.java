/*
 * Screen callbacks a slot presenter drives. They cover a picked slot or a failed pick with a retry
 * callback, credit, history and winner display, ad outcomes, and reaching the prize limit. The
 * interface also exposes a task loading listener and the strategy id.
 */
package com.cs.bd.luckydog.core.activity.slot;

import android.support.annotation.Nullable;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.activity.base.IView;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;

import flow.frame.async.TaskListener;
import flow.frame.util.callback.Callback;

import java.util.List;

public interface SlotView extends IView {
    int RETRY_TEXT_RES = R.string.slot_retry;

    void onSlotPicked(AwardResponse data);

    void onPickFailed(Callback<Void> retry);

    void showBonus(@Nullable CreditInfo credit);

    void showHistory(List<GoodsItem> item);

    void showWinner(AwardResponse result);

    TaskListener getLoadingView();

    void onAdVideoFinished();

    void onAdClosedEarly();

    void onAdUnavailable();

    void onPrizeLimitReached(AwardResponse result, String slotKey);

    String getStrategyId();
}
