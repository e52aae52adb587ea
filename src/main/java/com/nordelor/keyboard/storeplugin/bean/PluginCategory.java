package com.nordelor.keyboard.storeplugin.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of a store page: its items (one page of them), its child categories (tabs), how it
 * is shown (type, style, display type, banner category) and which page of how many it holds.
 * Type 1 is a category of tabs, 2 a list of items; a category the server does not say otherwise
 * of is a list (type 2, style 1).
 */
public class PluginCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int type = 2;
    private int typeId;
    private int subCategoryId;
    private String title;
    private int style = 1;
    private int state;
    private int displayType;
    private int bannerId;
    private int currentPage;
    private int totalPages;
    private int selected;
    private boolean actionDone;
    private ItemActionBean action;
    private List<StoreItemBean> items = new ArrayList<StoreItemBean>();
    private List<PluginItem> children = new ArrayList<PluginItem>();
    /** The category's data in the raw form the server sent it, for pages that read it themselves. */
    private transient Object jsonData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getTitle() {
        return title;
    }

    public int getStyle() {
        return style;
    }

    public int getState() {
        return state;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /** What the category holds: its type (1 tabs, 2 a list of items). */
    public int getContentType() {
        return type;
    }

    public int getBannerId() {
        return bannerId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setPage(int page) {
        this.currentPage = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getSelected() {
        return selected;
    }

    public boolean isActionDone() {
        return actionDone;
    }

    public void setActionDone(boolean actionDone) {
        this.actionDone = actionDone;
    }

    public ItemActionBean getAction() {
        return action;
    }

    public List<StoreItemBean> getItems() {
        return items;
    }

    public void setItems(List<StoreItemBean> items) {
        this.items = items;
    }

    public StoreItemBean getItem(int index) {
        return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<PluginItem> getChildren() {
        return children;
    }

    /** The id of the child category at index, or -1 when there is none. */
    public int getChildCategoryId(int index) {
        return children != null && index >= 0 && index < children.size()
                ? children.get(index).getId() : -1;
    }

    public Object getJsonData() {
        return jsonData;
    }

    public void setJsonData(Object jsonData) {
        this.jsonData = jsonData;
    }
}
