// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: one of the maker's own (offline) ads.
package com.cs.bd.ad.bean;

public class AdInfoBean {
    private String name;
    private String icon;
    private String banner;
    private String remdMsg;
    private String adUrl;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getBanner() { return banner; }
    public void setBanner(String banner) { this.banner = banner; }
    public String getRemdMsg() { return remdMsg; }
    public void setRemdMsg(String remdMsg) { this.remdMsg = remdMsg; }
    public String getAdUrl() { return adUrl; }
    public void setAdUrl(String adUrl) { this.adUrl = adUrl; }
}
