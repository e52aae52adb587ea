package com.cs.bd.luckydog.core.activity.slot;

import android.support.annotation.Nullable;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.activity.base.IView;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.cs.bd.luckydog.core.http.bean.StrategyInfo;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.CreditInfo;

import java.util.List;

public interface SlotView extends IView {
    /**
     * String resource for the retry label, shared by implementations.
     */
    int RETRY_TEXT_RES = R.string.slot_retry;

    void showSlot(StrategyInfo strategy, int source);

    void showData(AwardResponse data);

    /**
     * A null credit is allowed and is passed through to the implementation.
     */
    void showBonus(@Nullable CreditInfo credit);

    void showHistory(List<GoodsItem> item);

    void showWinner(AwardResponse result);

    void showLoading();

    void onClose();

    void onBack();

    String getTitle();
}
