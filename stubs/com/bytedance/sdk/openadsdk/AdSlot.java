// Stand-in for the ByteDance (Pangle/TouTiao) ad SDK com.bytedance.sdk.openadsdk, which no registry serves: what an ad request asks for.
package com.bytedance.sdk.openadsdk;

/**
 * This stub's loader reads only the ad count and the accepted image size; a count of zero or less
 * still gives one ad.
 */
public class AdSlot {
    private String codeId;
    private boolean supportDeepLink;
    private int adCount = 1;
    private float expressViewWidth;
    private float expressViewHeight;
    private int imageWidth;
    private int imageHeight;
    private int orientation;

    public String getCodeId() { return codeId; }
    public boolean isSupportDeepLink() { return supportDeepLink; }
    public int getAdCount() { return adCount; }
    public float getExpressViewAcceptedWidth() { return expressViewWidth; }
    public float getExpressViewAcceptedHeight() { return expressViewHeight; }
    public int getImgAcceptedWidth() { return imageWidth; }
    public int getImgAcceptedHeight() { return imageHeight; }
    public int getOrientation() { return orientation; }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        public Builder setSupportDeepLink(boolean support) { slot.supportDeepLink = support; return this; }
        public Builder setAdCount(int count) { slot.adCount = count; return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }
        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }
        public Builder setOrientation(int orientation) { slot.orientation = orientation; return this; }
        public AdSlot build() { return slot; }
    }
}
