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
}
