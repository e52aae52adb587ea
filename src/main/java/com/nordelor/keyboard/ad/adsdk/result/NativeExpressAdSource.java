/*
 * AdSource for a GDT NativeExpressADView that renders the view and attaches it to a container. It
 * sets no type, so it keeps 0 unless setType is used.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressADView;

public class NativeExpressAdSource extends AdSource {

    @Override
    public Object getAdObject() {
        return getExpressView();
    }

    /**
     * Uses instanceof, so any other kind of ad object returns null instead of throwing
     * ClassCastException.
     */
    public NativeExpressADView getExpressView() {
        Object adObject = super.getAdObject();
        if (adObject instanceof NativeExpressADView) {
            NativeExpressADView nativeUnifiedADData = (NativeExpressADView) adObject;
            return nativeUnifiedADData;
        }
        return null;
    }

    public boolean addToContainer(ViewGroup viewGroup, ViewGroup.LayoutParams params) {
        NativeExpressADView nativeExpressADView = getExpressView();
        if (nativeExpressADView != null) {
            // A view with no parent is rendered before it is attached. A view that is already
            // attached is only moved and is not rendered again. The container's existing children
            // stay in place. Returns false only when no view is held.
            if (nativeExpressADView.getParent() == null) {
                nativeExpressADView.render();
            } else {
                ((ViewGroup) nativeExpressADView.getParent()).removeView(nativeExpressADView);
            }
            if (params == null) {
                viewGroup.addView(nativeExpressADView);
            } else {
                viewGroup.addView(nativeExpressADView, params);
            }
            return true;
        }
        return false;
    }

    /**
     * Destroys the view before setting the flag, the reverse order of the other sources.
     */
    @Override
    public void destroy() {
        NativeExpressADView nativeExpressADView = getExpressView();
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        super.destroy();
    }
}
