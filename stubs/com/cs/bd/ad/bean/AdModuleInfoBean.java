// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: the answer to one load: the module config and the ads (adType 2: ads of an ad network).
package com.cs.bd.ad.bean;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

public class AdModuleInfoBean {
    public static final int AD_TYPE_OFFLINE = 1;
    public static final int AD_TYPE_SDK = 2;

    private final int virtualModuleId;
    private final int adType;
    private final BaseModuleDataItemBean moduleDataItemBean;
    private final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;
    private final List<AdInfoBean> adInfoList;

    public AdModuleInfoBean(int virtualModuleId, int adType, BaseModuleDataItemBean moduleDataItemBean,
                            SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean, List<AdInfoBean> adInfoList) {
        this.virtualModuleId = virtualModuleId;
        this.adType = adType;
        this.moduleDataItemBean = moduleDataItemBean;
        this.sdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
        this.adInfoList = adInfoList;
    }

    public int getVirtualModuleId() { return virtualModuleId; }
    public int getAdType() { return adType; }
    public BaseModuleDataItemBean getModuleDataItemBean() { return moduleDataItemBean; }
    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() { return sdkAdSourceAdInfoBean; }
    public List<AdInfoBean> getAdInfoList() { return adInfoList; }
}
