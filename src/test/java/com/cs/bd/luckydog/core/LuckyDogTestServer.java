package com.cs.bd.luckydog.core;

import android.content.Context;

import com.cs.bd.luckydog.stub.LuckyDogServer;

import flow.frame.util.DomainConfig;

/**
 * The rewards server the lucky-dog tests share: one per test run, because the SDK reads its
 * server setting once.
 */
final class LuckyDogTestServer {
    private static LuckyDogServer server;

    private LuckyDogTestServer() {
    }

    static synchronized LuckyDogServer get(Context context) throws Exception {
        if (server == null) {
            server = new LuckyDogServer().start();
        }
        DomainConfig.getInstance(context).setCustomDomain(server.getBaseUrl());
        return server;
    }

    static SdkParams params() {
        return new SdkParams().setCid("cid").setChannel(200).setApiKey("YOUR_API_KEY")
                .setApiSecret("YOUR_API_SECRET");
    }
}
