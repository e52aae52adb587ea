// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: the ad server's config of one virtual module: which ad source serves it and in what form.
package com.cs.bd.ad.http.bean;

public class BaseModuleDataItemBean {
    private final int virtualModuleId;
    private final int advDataSource;
    private final int onlineAdvType;
    private final String adRequestId;

    public BaseModuleDataItemBean(int virtualModuleId, int advDataSource, int onlineAdvType, String adRequestId) {
        this.virtualModuleId = virtualModuleId;
        this.advDataSource = advDataSource;
        this.onlineAdvType = onlineAdvType;
        this.adRequestId = adRequestId;
    }

    public int getVirtualModuleId() { return virtualModuleId; }
    public int getAdvDataSource() { return advDataSource; }
    public int getOnlineAdvType() { return onlineAdvType; }
    public String getAdRequestId() { return adRequestId; }

    /** The remark that statistics 105 carry: the module and its ad source. */
    public String getStatistics105Remark() {
        return virtualModuleId + "_" + advDataSource + "_" + onlineAdvType;
    }
}
