package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.HttpConfig;
import com.cs.bd.luckydog.core.http.bean.AwardResponse;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST /api/v1/event: settles a custom event (a coin task) of the host; the data is the event's
 * award as the server gives it.
 */
public class EventRequest extends LuckyDogApi<AwardResponse> {
    private final int event;

    public EventRequest(int event) {
        super("EventRequest", AwardResponse.class, "/api/v1/event");
        this.event = event;
    }

    @Override
    protected void addHeaders(okhttp3.Headers.Builder builder) {
        super.addHeaders(builder);
        builder.add("event_id", String.valueOf(event));
    }

    @Override
    protected void addRequestHeaders(Request.Builder builder) throws Exception {
        super.addRequestHeaders(builder);
        builder.post(RequestBody.create(HttpConfig.MEDIA_TYPE, new JSONObject().toString()));
    }
}
