package com.cs.bd.luckydog.core.http;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cs.bd.luckydog.core.LuckyDogSdk;
import com.cs.bd.luckydog.core.helper.data.HelperManager;

import com.cs.bd.luckydog.core.http.api.ApiException;
import com.cs.bd.luckydog.core.http.api.ClientConfig;
import com.cs.bd.luckydog.core.util.SdkLogger;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request to the SDK's server: base url + api path, headers, and the parsed response.
 * Without a body from addRequestHeaders it is a GET.
 *
 * @param <T> type of the parsed result
 */
public abstract class BaseRequest<T> implements ActionRequest<T> {
    protected final String mTag;
    protected final Type mType;
    protected final String mApi;

    public BaseRequest(String tag, Type type, String api) {
        this.mTag = tag;
        this.mType = type;
        this.mApi = api;
    }

    protected static OkHttpClient.Builder newClientBuilder(ClientConfig config) {
        return new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.getReadTimeout(), TimeUnit.SECONDS);
    }

    protected abstract OkHttpClient getClient();

    protected abstract String getBaseUrl();

    /**
     * Headers every request of this kind carries; here the id of this install, under which the
     * server keeps the user's credits.
     */
    protected void addHeaders(Headers.Builder builder) {
        Context context = LuckyDogSdk.getInstance().getContext();
        if (context != null) {
            builder.add("device_id", HelperManager.getInstance(context).getParamsHelper().getDeviceId());
        }
    }

    /**
     * Last changes to the request: more headers, or a body (which makes it a POST).
     */
    protected void addRequestHeaders(Request.Builder builder) throws Exception {
    }

    protected abstract T parseResponse(@NonNull String response) throws Exception;

    public String getUrl() {
        String base = getBaseUrl();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (mApi.startsWith("/") ? mApi : "/" + mApi);
    }

    @Override
    public T execute() throws Exception {
        Headers.Builder headers = new Headers.Builder();
        addHeaders(headers);
        Request.Builder builder = new Request.Builder().url(getUrl()).headers(headers.build());
        addRequestHeaders(builder);
        Request request = builder.build();
        SdkLogger.debug(mTag, "execute: ", request.method(), " ", request.url());
        try (Response response = getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body != null ? body.string() : null;
            if (!response.isSuccessful() || text == null) {
                throw new ApiException("HTTP " + response.code() + " from " + request.url());
            }
            SdkLogger.debug(mTag, "execute: response = ", text);
            return parseResponse(text);
        }
    }
}
