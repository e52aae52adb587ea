package com.nordelor.keyboard.storeplugin.bean;

/**
 * A key tone of the key tone page: the store's pack plus its state on this phone (0: online,
 * 1: downloaded, 2: downloading), the built-in drawable of a local tone and the value saved as
 * the key sound setting ("file,localresources,mapId").
 */
public class KeyToneDataBean extends KeyToneInfoBean {
    private static final long serialVersionUID = 1L;

    private int state;
    private int drawableId;
    private String value;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
