// Stands in for com.base.http.HttpManager of the maker's com.base HTTP library, which no registry serves; the work is done by okhttp.
package com.base.http;

import com.base.http.request.HttpRequest;
import com.nordelor.keyboard.network.signature.SignatureInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The shared okhttp client (requests to the app's signed API go through its SignatureInterceptor), and request builders. */
public final class HttpManager {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new SignatureInterceptor())
            .build();

    private HttpManager() {
    }

    public static HttpRequest.Builder newRequest() {
        return HttpRequest.newBuilder();
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
