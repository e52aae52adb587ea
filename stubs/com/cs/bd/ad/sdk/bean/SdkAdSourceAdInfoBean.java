// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: the ads an ad network answered a load with.
package com.cs.bd.ad.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class SdkAdSourceAdInfoBean {
    private final List<SdkAdSourceAdWrapper> adViewList = new ArrayList<>();

    public void addAdViewList(String appKey, List<Object> ads) {
        if (ads != null) {
            for (Object ad : ads) {
                if (ad != null) {
                    adViewList.add(new SdkAdSourceAdWrapper(appKey, ad));
                }
            }
        }
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return adViewList;
    }
}
