/*
 * Binds the config path to ConfigInfo, so the base request parses the server's data into that
 * bean.
 */
package com.cs.bd.luckydog.core.http.api;

import com.cs.bd.luckydog.core.http.bean.ConfigInfo;

/**
 * GET /api/v1/config: the SDK's configuration.
 */
public class ConfigRequest extends LuckyDogApi<ConfigInfo> {
    public ConfigRequest() {
        super("ConfigRequest", ConfigInfo.class, "/api/v1/config");
    }
}
