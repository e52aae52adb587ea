/*
 * Holds the JSON body media type and the 15-second connect and read timeouts that the SDK's HTTP
 * requests use.
 */
package com.cs.bd.luckydog.core.http;

import okhttp3.MediaType;

/**
 * Constants of the SDK's HTTP requests.
 */
public final class HttpConfig {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final int CONNECT_TIMEOUT_SECONDS = 15;
    public static final int READ_TIMEOUT_SECONDS = 15;

    private HttpConfig() {
    }
}
