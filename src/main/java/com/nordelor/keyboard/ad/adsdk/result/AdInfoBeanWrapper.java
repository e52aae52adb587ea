package com.nordelor.keyboard.ad.adsdk.result;

import com.cs.bd.ad.bean.AdInfoBean;

/**
 * The source of a CsAdWrapper (type 81).
 */
public class AdInfoBeanWrapper extends AdSource {

    public AdInfoBean getAdInfo() {
        return adObject instanceof CsAdWrapper ? ((CsAdWrapper) adObject).getAdInfo() : null;
    }
}
