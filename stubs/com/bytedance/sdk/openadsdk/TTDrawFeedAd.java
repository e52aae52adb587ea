// Stand-in for the ByteDance (Pangle/TouTiao) ad SDK com.bytedance.sdk.openadsdk, which no registry serves: a full-screen draw feed ad.
package com.bytedance.sdk.openadsdk;

public interface TTDrawFeedAd extends TTFeedAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);

    void setDrawVideoListener(DrawVideoListener listener);

    interface DrawVideoListener {
        void onClickRetry();

        void onClick();
    }
}
