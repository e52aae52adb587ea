/*
 * Typed AdSource for an offline AdInfoBean, with type 65. getAdObject casts adObject to AdInfoBean
 * and returns null when it is unset.
 */
package com.nordelor.keyboard.ad.adsdk.result;

import com.cs.bd.ad.bean.AdInfoBean;

public class AdInfoSource extends AdSource {

    public AdInfoSource() {
        type = 65;
    }

    @Override
    public Object getAdObject() {
        return getAdInfo();
    }

    public AdInfoBean getAdInfo() {
        if (adObject == null) {
            return null;
        } else {
            return (AdInfoBean) adObject;
        }
    }
}
