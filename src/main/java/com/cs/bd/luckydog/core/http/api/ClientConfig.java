/*
 * Exposes the HTTP client timeouts in seconds. Each is read straight from the HttpConfig
 * constants, so both are 15.
 */
package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.HttpConfig;

/**
 * Settings of the SDK's HTTP client.
 */
public class ClientConfig {
    public int getConnectTimeout() {
        return HttpConfig.CONNECT_TIMEOUT_SECONDS;
    }

    public int getReadTimeout() {
        return HttpConfig.READ_TIMEOUT_SECONDS;
    }
}
