/*
 * Holds one GIF category as plain field pairs: each setter stores its value as given, nulls
 * included, and each getter returns the field unchanged, with no checks and no defaults beyond
 * Java's zero and null.
 */
package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;

/**
 * A GIF category of the store's GIF page: its id, name, list url (the GIF service's url the
 * category's GIFs come from), cover and tab icons.
 */
public class GifClassifyBean implements Serializable {
    /**
     * A fixed value lets a serialized category be read back by a later build as long as the field
     * changes are compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String name;
    private String key;
    private String url;
    private String coverUrl;
    private String iconUrl;
    private String selectedIconUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        this.selectedIconUrl = selectedIconUrl;
    }
}
