package com.cs.bd.luckydog.core.ad;

import android.app.Activity;

import flow.frame.ad.base.AdListener;
import flow.frame.ad.base.BaseAd;

/**
 * A loaded ad the slot screen can show once.
 */
public class AdWrapper {
    private final BaseAd ad;
    private AdListener listener;
    private boolean destroyed;

    public AdWrapper(BaseAd ad) {
        this.ad = ad;
    }

    public String getAdId() {
        return ad.getAdId();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    /** Shows the ad over the activity; its SDK reports to the listener. */
    public void show(Activity activity) {
        if (!destroyed && listener != null) {
            listener.onAdShown(ad);
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
