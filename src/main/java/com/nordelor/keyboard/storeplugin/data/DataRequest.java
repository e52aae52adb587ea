/*
 * Sends one volley request whose parameters and response parsing both come from a
 * RequestParamsProvider. For GET the constructor asks the provider for its parameters once and
 * builds them into the URL. For other methods volley reads them through getParams when it builds
 * the body. The parsed String goes to the listener, and errors go to the error listener handed to
 * volley.
 */
package com.nordelor.keyboard.storeplugin.data;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * A volley request whose parameters and response parsing come from a provider. For GET the
 * parameters go into the query string (parameters without a value are left out); for POST they
 * are the form body.
 */
public class DataRequest extends Request<String> {

    public interface RequestParamsProvider {
        Response parseNetworkResponse(NetworkResponse response);

        Map<String, String> getParams();
    }

    private final RequestParamsProvider provider;
    private final Response.Listener<String> listener;

    public DataRequest(String url, int method, RequestParamsProvider provider,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The provider's getParams runs here, before the fields are set, so it must not rely on
        // this object, and later changes to its map do not alter a GET URL.
        super(method, method == Method.GET ? withQuery(url, provider.getParams()) : url, errorListener);
        this.provider = provider;
        this.listener = listener;
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Uri.Builder encodes each key and value, and the order follows the map's iteration
            // order.
            if (e.getValue() != null) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    protected Map<String, String> getParams() {
        return provider.getParams();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return provider.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
