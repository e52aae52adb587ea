/*
 * Asks for the goods of one tab and sends the tab number as a header. The base request parses the
 * data as a list of GoodsItem.
 */
package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * GET /api/v1/goods: the goods of a tab.
 */
public class SlotInfoRequest extends BaseApi {
    private final int tab;

    public SlotInfoRequest(int tab) {
        super("SlotInfoRequest", new TypeToken<List<GoodsItem>>() {
        }.getType(), "/api/v1/goods");
        this.tab = tab;
    }

    @Override
    protected void addHeaders(okhttp3.Headers.Builder builder) {
        super.addHeaders(builder);
        builder.add("tab", String.valueOf(tab));
    }
}
