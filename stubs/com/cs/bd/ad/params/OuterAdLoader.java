// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: a loader the app writes for an ad kind the SDK leaves to it: the SDK tells it the module
// config and waits for its answer.
package com.cs.bd.ad.params;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

public abstract class OuterAdLoader {

    public interface OuterSdkAdSourceListener {
        void onFinish(SdkAdSourceAdInfoBean adInfoBean);

        void onException(int code);
    }

    private BaseModuleDataItemBean adSourceInfo;

    public void setAdSourceInfo(BaseModuleDataItemBean adSourceInfo) {
        this.adSourceInfo = adSourceInfo;
    }

    public BaseModuleDataItemBean getAdSourceInfo() {
        return adSourceInfo;
    }

    public int getAdSourceType() {
        return adSourceInfo == null ? -1 : adSourceInfo.getAdvDataSource();
    }

    public String getAdRequestId() {
        return adSourceInfo == null ? null : adSourceInfo.getAdRequestId();
    }

    public long getTimeOut() {
        return 10000L;
    }

    public abstract void loadAd(OuterSdkAdSourceListener listener);
}
