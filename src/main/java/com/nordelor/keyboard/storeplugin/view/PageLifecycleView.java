package com.nordelor.keyboard.storeplugin.view;

import android.view.View;

import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;

/**
 * A store page's content (a category's list, or a pager of its sub-category tabs), as made by
 * PluginViewFactory: it is given its page data and its category, and follows the page hosting it
 * (resumed, paused, refreshed, destroyed). What a content has no use for does nothing.
 */
public interface PageLifecycleView {

    View getView();

    /** The page's data (all its categories); set before the category. */
    default void setTabBean(PluginPackageList tabBean) {
    }

    /** The category shown. */
    default void setTabInfo(PluginCategory tabInfo) {
    }

    default void resumeContent() {
    }

    default void pauseContent() {
    }

    default void refreshContent() {
    }

    default void destroyContent() {
    }

    /** Shows sub-tab currentItem and, on it, the item of packageName (none: null). */
    default void selectTab(int currentItem, String packageName) {
    }

    default void refreshTabs() {
    }

    default void refreshData() {
    }
}
