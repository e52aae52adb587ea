/*
 * Fetches the wallet and the goods of one tab in a single call, with the tab sent as a header.
 */
package com.cs.bd.luckydog.core.http.api;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.cs.bd.luckydog.core.http.bean.CreditInfo;
import com.cs.bd.luckydog.core.http.bean.GoodsItem;
import com.google.gson.reflect.TypeToken;

import flow.frame.util.JsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * GET /api/v1/slot/list: the user's wallet together with the goods of a tab.
 */
public class SlotListRequest extends LuckyDogApi<Pair<CreditInfo, List<GoodsItem>>> {
    private final int tab;

    public SlotListRequest(int tab) {
        // Only the raw Pair class can be given as the type here. The overridden parseBean builds
        // the typed pair itself.
        super("SlotListRequest", Pair.class, "/api/v1/slot/list");
        this.tab = tab;
    }

    @Override
    protected void addHeaders(okhttp3.Headers.Builder builder) {
        super.addHeaders(builder);
        builder.add("tab", String.valueOf(tab));
    }

    @Override
    protected Pair<CreditInfo, List<GoodsItem>> parseBean(String realData) throws Exception {
        // Expects data shaped as {credit: {...}, goods: [...]}. A missing key makes org.json throw
        // JSONException, and then no pair is returned.
        JSONObject data = new JSONObject(realData);
        CreditInfo credit = JsonUtil.fromJson(data.getJSONObject("credit").toString(), CreditInfo.class);
        List<GoodsItem> goods = JsonUtil.fromJson(data.getJSONArray("goods").toString(),
                new TypeToken<List<GoodsItem>>() {
                }.getType());
        return new Pair<>(credit, goods);
    }
}
