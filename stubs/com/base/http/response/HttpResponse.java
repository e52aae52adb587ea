// Stands in for com.base.http.response.HttpResponse of the maker's com.base HTTP library, which no registry serves; the work is done by okhttp.
package com.base.http.response;

/** A response's status code and body text. */
public class HttpResponse {

    private final int mCode;
    private final String mBody;

    public HttpResponse(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public boolean isSuccessful() {
        return mCode >= 200 && mCode < 300;
    }

    public int code() {
        return mCode;
    }

    public String body() {
        return mBody;
    }
}
