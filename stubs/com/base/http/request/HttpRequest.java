// Stands in for com.base.http.request.HttpRequest of the maker's com.base HTTP library, which no registry serves; the work is done by okhttp.
package com.base.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A request to base URL + path with headers and parameters: sent as a form POST when it has
 * parameters, else as a GET.
 */
public class HttpRequest {

    private final String mUrl;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;

    private HttpRequest(Builder builder) {
        mUrl = builder.mBaseUrl + builder.mPath;
        mHeaders = new LinkedHashMap<>(builder.mHeaders);
        mParams = new LinkedHashMap<>(builder.mParams);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The okhttp request for this one. */
    public Request toOkHttpRequest() {
        Request.Builder rb = new Request.Builder().url(HttpUrl.get(mUrl));
        for (Map.Entry<String, String> h : mHeaders.entrySet()) {
            rb.header(h.getKey(), h.getValue());
        }
        if (!mParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : mParams.entrySet()) {
                form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
            }
            rb.post(form.build());
        }
        return rb.build();
    }

    public static class Builder {
        private String mBaseUrl = "";
        private String mPath = "";
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public Builder baseUrl(String baseUrl) {
            mBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
            return this;
        }

        public Builder url(String url) {
            return baseUrl(url);
        }

        public Builder path(String path) {
            mPath = path.startsWith("/") ? path : "/" + path;
            return this;
        }

        /** Sets a header; with replace false an existing value of the name is kept. */
        public Builder addHeader(boolean replace, String name, String value) {
            if (replace || !mHeaders.containsKey(name)) {
                mHeaders.put(name, value);
            }
            return this;
        }

        public Builder header(boolean replace, String name, String value) {
            return addHeader(replace, name, value);
        }

        public Builder addHeader(String name, String value) {
            return addHeader(false, name, value);
        }

        public Builder addParam(String name, String value) {
            mParams.put(name, value);
            return this;
        }

        public Builder param(String name, String value) {
            return addParam(name, value);
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
