package com.nordelor.keyboard.storeplugin.view;

import android.view.View;

/** A page of the store's tab pager. */
public interface TabController {

    View getView();

    void setPage(int page);

    void setTag(String tag);

    void setActive(boolean active);

    void refresh();

    void onSelected();

    void onUnselected();
}
