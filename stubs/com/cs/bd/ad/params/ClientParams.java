// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: what the app tells the SDK of itself at start.
package com.cs.bd.ad.params;

public class ClientParams {
    private final String buyChannel;
    private final long installTime;
    private final boolean upgrade;
    private String useFrom;

    public ClientParams(String buyChannel, long installTime, boolean upgrade) {
        this.buyChannel = buyChannel;
        this.installTime = installTime;
        this.upgrade = upgrade;
    }

    public void setUseFrom(String useFrom) { this.useFrom = useFrom; }
    public String getUseFrom() { return useFrom; }
    public String getBuyChannel() { return buyChannel; }
    public long getInstallTime() { return installTime; }
    public boolean isUpgrade() { return upgrade; }
}
