package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.HttpConfig;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.http.bean.RedeemParamsBuilder;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST /api/v1/redeem: redeems goods for credits, or claims the award of a slot draw.
 */
public class RedeemRequest extends LuckyDogApi<RedeemResult> {
    private final JSONObject body;

    public RedeemRequest(RedeemParamsBuilder builder) {
        super("RedeemRequest", RedeemResult.class, "/api/v1/redeem");
        this.body = builder.build();
    }

    public RedeemRequest(AwardResponse response) {
        super("RedeemRequest", RedeemResult.class, "/api/v1/redeem");
        this.body = new JSONObject();
        try {
            body.put("activity_id", response.getActivityId());
            RaffleAward award = response.getRaffleAward();
            if (award != null) {
                body.put("award_id", award.getAwardId());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public RedeemRequest setName(String name) {
        try {
            body.put("user_name", name);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    protected void addRequestHeaders(Request.Builder builder) throws Exception {
        super.addRequestHeaders(builder);
        builder.post(RequestBody.create(HttpConfig.MEDIA_TYPE, body.toString()));
    }
}
