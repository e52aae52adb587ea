// Stands in for com.base.http.task.HttpTask of the maker's com.base HTTP library, which no registry serves; the work is done by okhttp.
package com.base.http.task;

import com.base.http.HttpCallback;
import com.base.http.call.HttpCall;
import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;

import java.io.IOException;

/** A request and its callback: a response outside 2xx is reported as an error. */
public class HttpTask implements Runnable {

    private final HttpRequest mRequest;
    private final HttpCallback<HttpResponse> mCallback;

    public HttpTask(HttpRequest request, HttpCallback<HttpResponse> callback) {
        mRequest = request;
        mCallback = callback;
    }

    @Override
    public void run() {
        try {
            HttpResponse response = new HttpCall(mRequest).execute();
            if (mCallback == null) {
                return;
            }
            if (response.isSuccessful()) {
                mCallback.onSuccess(response);
            } else {
                mCallback.onError(new IOException("HTTP " + response.code()));
            }
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onError(e);
            }
        }
    }
}
