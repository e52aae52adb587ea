package com.nordelor.keyboard.ad.adsdk.result;

import com.bytedance.sdk.openadsdk.TTFeedAd;

/**
 * A ByteDance feed (native) ad (type 101); the app lays it out itself and reports its clicks with
 * notifyClicked.
 */
public class FeedAdData extends AdSource {

    public TTFeedAd getTTFeedAd() {
        return (TTFeedAd) adObject;
    }
}
