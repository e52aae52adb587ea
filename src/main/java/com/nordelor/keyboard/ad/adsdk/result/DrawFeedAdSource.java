package com.nordelor.keyboard.ad.adsdk.result;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

/**
 * A ByteDance draw feed ad (type 112), shown full screen in the "look" feed.
 */
public class DrawFeedAdSource extends AdSource2 {

    public TTDrawFeedAd getDrawFeedAd() {
        return (TTDrawFeedAd) adObject;
    }
}
