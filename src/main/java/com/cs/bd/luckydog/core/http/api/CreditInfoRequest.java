/*
 * Binds the credit path to CreditInfo, so the base request parses the answer's data into the
 * wallet bean.
 */
package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.bean.CreditInfo;

/**
 * GET /api/v1/credit: the user's wallet.
 */
public class CreditInfoRequest extends LuckyDogApi<CreditInfo> {
    public CreditInfoRequest() {
        super("CreditInfoRequest", CreditInfo.class, "/api/v1/credit");
    }
}
