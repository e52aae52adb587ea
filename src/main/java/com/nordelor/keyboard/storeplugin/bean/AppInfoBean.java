package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;

/**
 * An app-type store item (theme, font, key tone, plugin, art): its package, the store's map id,
 * where it is downloaded from (downType 3: a Play link, 2: a web page) and how it is shown.
 */
public class AppInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String packageName;
    private int mapId;
    private String name;
    private String icon;
    private String preview;
    private String downUrl;
    private int downType;
    private int isFree;
    private int resourceType;
    private String shareContent;
    private String versionNumber;
    private int admodType;
    private int admodPosition;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPreview() {
        return preview;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public int getDownType() {
        return downType;
    }

    /** 0: free; other values are the label (e.g. paid, new) the list shows on the item. */
    public int getIsFree() {
        return isFree;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public int getAdmodType() {
        return admodType;
    }

    public void setAdmodType(int admodType) {
        this.admodType = admodType;
    }

    public int getAdmodPosition() {
        return admodPosition;
    }

    public void setAdmodPosition(int admodPosition) {
        this.admodPosition = admodPosition;
    }
}
