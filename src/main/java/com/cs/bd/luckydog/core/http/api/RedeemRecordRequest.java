/*
 * Asks for the redeem history. The TypeToken makes the base request parse the data as a list of
 * RedeemRecord.
 */
package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.bean.RedeemRecord;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * GET /api/v1/redeem/records: the user's past redeems.
 */
public class RedeemRecordRequest extends BaseApi {
    public RedeemRecordRequest() {
        super("RedeemRecordRequest", new TypeToken<List<RedeemRecord>>() {
        }.getType(), "/api/v1/redeem/records");
    }
}
