package com.nordelor.keyboard.storeplugin.view;

import android.view.View;

import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;

/**
 * A store page view (a list of a category's items) that follows the page hosting it: it is given
 * its data, and told when the page resumes, pauses, stops and is destroyed.
 */
public interface PageLifecycleView {

    View getView();

    /** The view that holds the items (the list itself). */
    View getContentView();

    void setPackageList(PluginPackageList packageList);

    void setCategory(PluginCategory category);

    /** Shows the count of local items on the page's local icon; the data may be null. */
    void updateIconCount(int count, Object data);

    void onPageResume();

    void onPause();

    void onPageStop();

    void onPageDestroy();
}
