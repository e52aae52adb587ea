/*
 * Compares the finger's position at touch down and touch up. When the net drag passes the
 * threshold while the list sits at its top or end, it calls the listener once with the matching
 * RefreshType. The refreshing flag then blocks every further pull until the owner calls
 * onRefreshComplete, and setRefreshing goes through the same guard.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that asks its listener to refresh when pulled down past a threshold at its top (PULL_DOWN)
 * or up at its end (PULL_UP), and stays refreshing until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView implements IPullToRefresh {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshListView listView, IPullToRefresh.RefreshType type);
    }

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY;
    private final int threshold;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 64 dp in pixels, for example 128 px at density 2; a drag must exceed it, not just reach
        // it.
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a pull-down refresh as if the user had pulled. */
    @Override
    public void setRefreshing() {
        refresh(RefreshType.PULL_DOWN);
    }

    @Override
    public void onRefreshComplete() {
        refreshing = false;
    }

    private void refresh(RefreshType type) {
        // Ignored while a refresh runs. The flag is set even with no listener, so
        // onRefreshComplete must still be called before the next refresh can start.
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this, type);
        }
    }

    private boolean atTop() {
        // True for an empty list, or when row 0 is shown with its top not above the top padding.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atEnd() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // At the end when the last adapter row is visible and its bottom lies within the bottom
        // padding; an empty list counts as at the end too.
        return getChildCount() == 0 || (getLastVisiblePosition() >= count - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Positive dy is a downward drag; only the net distance from down to up counts,
                // not the path in between.
                float dy = ev.getY() - downY;
                if (dy > threshold && atTop()) {
                    refresh(RefreshType.PULL_DOWN);
                } else if (-dy > threshold && atEnd()) {
                    refresh(RefreshType.PULL_UP);
                }
                break;
            default:
                break;
        }
        // The event always goes on to ListView, so normal scrolling and clicks still work.
        return super.onTouchEvent(ev);
    }
}
