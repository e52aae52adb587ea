package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.bean.SlotResponse;

/**
 * GET /api/v1/slot: the slot the server offers now.
 */
public class SlotApi extends LuckyDogApi<SlotResponse> {
    public SlotApi() {
        super("SlotApi", SlotResponse.class, "/api/v1/slot");
    }
}
