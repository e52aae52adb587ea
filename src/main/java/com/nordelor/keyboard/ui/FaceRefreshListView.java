/*
 * A ListView that only keeps a refreshing flag: start and stop set it, and isRefreshing reads it.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with a pull-to-refresh header (FaceRefreshHeader); the header ends the refresh.
 */
public class FaceRefreshListView extends ListView {

    /**
     * Changes nothing about scrolling or drawing on its own.
     */
    private boolean refreshing;

    public FaceRefreshListView(Context context) {
        super(context);
    }

    public FaceRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRefreshing() {
        refreshing = true;
    }

    public void stopRefreshing() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
