/*
 * Carries a key tone pack's store fields as plain get/set pairs with no checks; KeyToneDataBean
 * extends it with the pack's state on this phone.
 */
package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;

/** A key tone pack as the store lists it. */
public class KeyToneInfoBean implements Serializable {
    /**
     * A fixed value lets a serialized pack be read back by a later build as long as the field
     * changes are compatible.
     */
    private static final long serialVersionUID = 1L;

    private int mapId;
    private String title;
    private String icon;
    private String downUrl;
    private int soundbiztype;

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getSoundbiztype() {
        return soundbiztype;
    }

    public void setSoundbiztype(int soundbiztype) {
        this.soundbiztype = soundbiztype;
    }
}
