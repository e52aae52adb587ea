package com.nordelor.keyboard.storeplugin.view;

/** A list that refreshes when pulled down at its top or loads more when pulled up at its end. */
public interface IPullToRefresh {

    enum RefreshType {
        PULL_DOWN,
        PULL_UP
    }

    boolean isRefreshing();

    void setRefreshing();

    void onRefreshComplete();
}
