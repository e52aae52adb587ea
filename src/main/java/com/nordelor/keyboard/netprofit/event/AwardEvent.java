package com.nordelor.keyboard.netprofit.event;

import com.nordelor.keyboard.netprofit.bean.ProfitResponse;

/**
 * A coin task (goods id = the task's event id) was settled.
 */
public class AwardEvent extends NetProfitEvent {
    public final int goodsId;
    public final ProfitResponse response;

    public AwardEvent(int goodsId, ProfitResponse response) {
        super(goodsId);
        this.goodsId = goodsId;
        this.response = response;
    }
}
