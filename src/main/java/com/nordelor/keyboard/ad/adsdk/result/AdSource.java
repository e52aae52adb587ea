/*
 * Holds one loaded ad: the SDK ad object, its ids, a destroyed flag and the AdRequest listener
 * that gets show, click and close events. Each subclass sets a numeric type and narrows
 * getAdObject to its SDK class. That type decides which events are forwarded and how
 * isInterstitial, isBanner and isVideoType answer. AdRequester fills in the ids, listener, extra
 * and SDK wrapper after construction.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.nordelor.keyboard.ad.adsdk.base.AdRequest;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;

public abstract class AdSource {

    protected String adId;
    protected int virtualId;
    protected Object adObject;
    protected Object extra;
    /**
     * Set in subclass constructors, such as 34, 35, 49, 50 and 65. A subclass that sets none keeps
     * 0 unless setType is called.
     */
    protected int type;
    protected String realId;
    /**
     * Set by destroy(). TouTiaoInterstitialSource also sets it after a successful show.
     */
    protected boolean destroyed;
    protected AdRequest listener;
    protected SdkAdSourceAdWrapper sdkWrapper;
    protected int priority = 1;


    public void setListener(AdRequest listener) {
        this.listener = listener;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getVirtualId() {
        return virtualId;
    }

    public void setVirtualId(int virtualId) {
        this.virtualId = virtualId;
    }

    public Object getAdObject() {
        return adObject;
    }

    public void setAdObject(Object adObject) {
        this.adObject = adObject;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRealId() {
        return realId;
    }

    public void setRealId(String realId) {
        this.realId = realId;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    /**
     * Does nothing by default. MoPubBannerSource overrides it.
     */
    public void setAutoRefresh(boolean e) {
    }

    /**
     * Every type other than 49 and 35, including an unset 0, forwards getAdObject() to the
     * listener when a listener is set.
     */
    public void notifyShown() {
        // MoPub native and AdMob interstitial sources do not report shows here
        if (type == 49
                || type == 35) {
            return;
        }
        if (listener != null) {
            listener.onShowed(getAdObject());
        }
    }

    public boolean isInterstitial() {
        return type == 35;
    }

    public boolean isBanner() {
        return type == 34 || type == 50;
    }

    public boolean isVideoType() {
        return type == 81 || type == 38 || type == 102;
    }

    //广告点击
    public void notifyClicked() {
        // Only these types forward clicks. For example, 65, 50 and 38 do, while 34 to 37, 49 and
        // an unset 0 do not.
        if (type == 65 || type == 50 || type == 38
                || type == 99 || type == 101
                || type == 103 || type == 105
                || type == 112) {
            if (listener != null) {
                listener.onClicked(getAdObject());
            }
        }

    }

    public void notifyClosed() {
        if (listener != null) {
            listener.onClosed(getAdObject());
        }
    }


    /**
     * The base version only sets the flag. Subclasses pair it with releasing their SDK object.
     */
    public void destroy() {
        setDestroyed(true);
    }

    /**
     * Default for sources that cannot show themselves. AdMobInterstitialSource overrides it.
     */
    public boolean showIfReady() {
        return false;
    }

    public void setSdkWrapper(SdkAdSourceAdWrapper sdkAdSourceAdWrapper) {
        this.sdkWrapper = sdkAdSourceAdWrapper;
    }

    public SdkAdSourceAdWrapper getSdkWrapper() {
        return sdkWrapper;
    }

    @Override
    public String toString() {
        String result = "AdSource{";
        result += ("adObj=" + adObject);
        result += (", virtualId=" + virtualId);
        result += (", realId='" + realId + '\'');
        result += (", type=" + type);
        result += (", destroyed=" + destroyed);
        result += '}';
        return result;
    }

}
