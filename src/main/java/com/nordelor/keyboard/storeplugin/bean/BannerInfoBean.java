package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;

/** The text and icon under a store banner, and the module or store item it leads to. */
public class BannerInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mapId;
    private int moduleId;
    private String icon;
    private String title;
    private String subTitle;
    private String buttonDesc;
    private int isFree;
    private String preview;
    private String clickUrl;

    public int getMapId() {
        return mapId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getButtonDesc() {
        return buttonDesc;
    }

    /** The label type of the banner (0: none; see BaseStoreAdapter.LABEL_ICONS). */
    public int getIsFree() {
        return isFree;
    }

    public String getPreview() {
        return preview;
    }

    /** The link of an ad banner's button. */
    public String getClickUrl() {
        return clickUrl;
    }
}
