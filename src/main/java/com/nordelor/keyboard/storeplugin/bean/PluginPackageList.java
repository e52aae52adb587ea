package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One answer of the store's page service: the categories of a page, keyed by id, the main
 * category (the one the page was asked for), and the page's type and style. The setters keep the
 * state a screen adds to it (selected tab, paging, statistic entrance).
 */
public class PluginPackageList implements Serializable {
    private static final long serialVersionUID = 1L;

    private int resultCode;
    private int storeType;
    private int style;
    private int mainCategoryId;
    private String tabName;
    private String[] abTestInfo = new String[0];
    private String packageFilter;
    private List<PluginCategory> categories = new ArrayList<PluginCategory>();

    private transient Map<Integer, PluginCategory> categoryMap;
    private transient String url;
    private int requestParam;
    private int subCategoryId;
    private int currentTab;
    private int currentSubTab;
    private int pageIndex;
    private int pageCount;
    private int pageSize;
    private int offset;
    private int columnCount;
    private int rowCount;
    private int sortType;
    private int statisticEntrance;
    private int statisticTab;
    private int tabPosition;

    private synchronized Map<Integer, PluginCategory> map() {
        if (categoryMap == null) {
            categoryMap = new LinkedHashMap<Integer, PluginCategory>();
            if (categories != null) {
                for (PluginCategory category : categories) {
                    categoryMap.put(category.getId(), category);
                }
            }
        }
        return categoryMap;
    }

    /** 1: the server answered the request. */
    public int getResultCode() {
        return resultCode;
    }

    public int getStoreType() {
        return storeType;
    }

    public int getStyle() {
        return style;
    }

    public String getTabName() {
        return tabName;
    }

    public String[] getAbTestInfo() {
        return abTestInfo;
    }

    public String getPackageFilter() {
        return packageFilter;
    }

    public int getMainCategoryId() {
        return mainCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.mainCategoryId = categoryId;
    }

    public PluginCategory getCategory(long id) {
        return map().get((int) id);
    }

    /** Adds a category a screen made itself, known by its sub category id when it has one. */
    public void addCategory(PluginCategory category) {
        map().put(category.getSubCategoryId() != 0 ? category.getSubCategoryId() : category.getId(), category);
        categories.add(category);
    }

    public int getCategoryCount() {
        return map().size();
    }

    public Set<Map.Entry<Integer, PluginCategory>> getCategoryEntries() {
        return map().entrySet();
    }

    /** The address this answer was fetched from (the key of the store's cache). */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The source type the page was asked with; a next page is asked with the same. */
    public int getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(int requestParam) {
        this.requestParam = requestParam;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public void setCurrentSubTab(int currentSubTab) {
        this.currentSubTab = currentSubTab;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** What the page's list shows, as its store type (8 key tones), which picks the list's adapter. */
    public void setDisplayCount(int displayCount) {
        this.storeType = displayCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setStatisticEntrance(int statisticEntrance) {
        this.statisticEntrance = statisticEntrance;
    }

    public void setStatisticTab(int statisticTab) {
        this.statisticTab = statisticTab;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }
}
