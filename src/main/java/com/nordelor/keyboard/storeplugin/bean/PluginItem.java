package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;

/** A child entry (a tab or sub-category) of a store category: its id, name and category id. */
public class PluginItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private int categoryId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
