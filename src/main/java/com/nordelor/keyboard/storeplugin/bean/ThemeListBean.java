package com.nordelor.keyboard.storeplugin.bean;

import java.util.List;

/**
 * A list of themes from the store: the entries (items), the themes that match a theme
 * (themes), how many of the entries are shown at once and the paging of the list.
 */
public class ThemeListBean {

    public List<StoreItemBean> items;
    public List<StoreItemBean> themes;
    private int displayCount;
    private String pageInfo;

    public int getDisplayCount() {
        return displayCount;
    }

    public String getPageInfo() {
        return pageInfo;
    }
}
