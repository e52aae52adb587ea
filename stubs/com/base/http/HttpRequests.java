// Stands in for com.base.http.HttpRequests of the maker's com.base HTTP library, which no registry serves; the work is done by okhttp.
package com.base.http;

import com.base.http.request.HttpRequest;

/** Starts request builders. */
public final class HttpRequests {

    private HttpRequests() {
    }

    public static HttpRequest.Builder newBuilder() {
        return HttpRequest.newBuilder();
    }
}
