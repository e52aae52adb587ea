package com.nordelor.keyboard.storeplugin.bean;

import java.util.ArrayList;
import java.util.List;

/** The theme entries of the last theme list not shown yet, then the shown ones, with its paging. */
public class ThemeCache {

    private final List<StoreItemBean> items = new ArrayList<StoreItemBean>();
    private String pageInfo;

    public void clear() {
        items.clear();
        pageInfo = null;
    }

    public void setItems(List<StoreItemBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }
}
