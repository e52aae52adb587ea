/*
 * Builds the JSON body of a redeem and posts it. The body comes from a RedeemParamsBuilder or from
 * an award response, which gives the activity id and the award id if there is one. It can also
 * start empty and be filled by the chained setters. execute first uploads any pictures that were
 * set and adds their urls under images. It then runs the base request, whose addRequestHeaders
 * posts the body as JSON.
 */
package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.HttpConfig;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;
import com.cs.bd.luckydog.core.http.bean.RedeemParamsBuilder;
import com.cs.bd.luckydog.core.http.bean.RedeemResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST /api/v1/redeem: redeems goods for credits, or claims the award of a slot draw.
 */
public class RedeemRequest extends LuckyDogApi<RedeemResult> {
    private final JSONObject body;
    private List<File> images;

    public RedeemRequest(RedeemParamsBuilder builder) {
        super("RedeemRequest", RedeemResult.class, "/api/v1/redeem");
        // Shares the builder's JSONObject, so later calls on the builder still change this body.
        this.body = builder.build();
    }

    public RedeemRequest(AwardResponse response) {
        super("RedeemRequest", RedeemResult.class, "/api/v1/redeem");
        this.body = new JSONObject();
        try {
            body.put("activity_id", response.getActivityId());
            RaffleAward award = response.getRaffleAward();
            // With no award drawn, the body carries only the activity id.
            if (award != null) {
                body.put("award_id", award.getAwardId());
            }
        } catch (Exception e) {
            // JSON errors come out as an unchecked IllegalArgumentException, so the constructors
            // and setters need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    /** A redeem of the prize with the winner's details, set by the setters below. */
    public RedeemRequest() {
        super("RedeemRequest", RedeemResult.class, "/api/v1/redeem");
        this.body = new JSONObject();
    }

    private RedeemRequest put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public RedeemRequest setName(String name) {
        return put("user_name", name);
    }

    public RedeemRequest setContact(String contact) {
        return put("contact", contact);
    }

    public RedeemRequest setGender(int gender) {
        return put("gender", gender);
    }

    public RedeemRequest setCountry(String country) {
        return put("country", country);
    }

    public RedeemRequest setDesc(String desc) {
        return put("description", desc);
    }

    public RedeemRequest setDealType(int dealType) {
        return put("deal_type", dealType);
    }

    /** The pictures the winner added; execute uploads them first. */
    public RedeemRequest setImages(List<File> images) {
        this.images = images;
        return this;
    }

    /**
     * Uploads each picture as the feedback does (POST /api/v1/feedback/image), then redeems with
     * the urls the uploads answered.
     */
    @Override
    public RedeemResult execute() throws Exception {
        if (images != null) {
            JSONArray urls = new JSONArray();
            for (File f : images) {
                // Each upload blocks. If one fails, execute stops before the redeem is sent. Urls
                // from earlier uploads are not stored, so a retry uploads every picture again.
                urls.put(new FeedbackRequest.ImageUpload(f).execute());
            }
            // Replaces any images key left by an earlier call of execute.
            put("images", urls);
        }
        return super.execute();
    }

    @Override
    protected void addRequestHeaders(Request.Builder builder) throws Exception {
        super.addRequestHeaders(builder);
        // The body is serialized here, after execute has added the urls.
        builder.post(RequestBody.create(HttpConfig.MEDIA_TYPE, body.toString()));
    }
}
