// Stands in for com.base.http.call.HttpCall of the maker's com.base HTTP library, which no registry serves; the work is done by okhttp.
package com.base.http.call;

import com.base.http.HttpManager;
import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Sends one request on the calling thread. */
public class HttpCall {

    private final HttpRequest mRequest;

    public HttpCall(HttpRequest request) {
        mRequest = request;
    }

    public HttpResponse execute() throws IOException {
        Response response = HttpManager.getClient().newCall(mRequest.toOkHttpRequest()).execute();
        try {
            ResponseBody body = response.body();
            return new HttpResponse(response.code(), body == null ? null : body.string());
        } finally {
            response.close();
        }
    }
}
