/*
 * A Volley GET request that hands body parsing to a ResponseParser, so one request class serves
 * any result type. The parsed value goes to a listener typed on Object.
 */
package com.nordelor.keyboard.gif.datamanager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A GET whose answer is turned into T by a ResponseParser.
 */
public class GifRequest<T> extends Request<T> {

    public interface ResponseParser<T> {
        Response<T> parseResponse(NetworkResponse response);
    }

    private final ResponseParser<T> parser;
    private final Response.Listener<Object> listener;

    public GifRequest(String url, ResponseParser<T> parser, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Volley calls this off the main thread. The parser's Response carries either the result
        // or an error, which goes to the error listener.
        return parser.parseResponse(response);
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
