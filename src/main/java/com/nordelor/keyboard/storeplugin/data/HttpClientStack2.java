package com.nordelor.keyboard.storeplugin.data;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

/**
 * The store's volley stack on an Apache HTTP client: the client StorePluginManager makes, set to
 * follow redirects, so store links that redirect reach their final answer.
 */
@SuppressWarnings("deprecation")
public class HttpClientStack2 extends HttpClientStack {

    public HttpClientStack2(HttpClient client) {
        super(client);
    }
}
