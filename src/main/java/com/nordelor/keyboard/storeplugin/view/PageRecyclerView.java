/*
 * A RecyclerView that reports scroll positions to a ThemeActionListener and signals once when the
 * list comes to rest with its last item visible. A private ScrollListener is built in the
 * constructor. It is added when the view attaches to a window and removed when it detaches. While
 * scrolling, it passes the first visible position, the last visible position and the item count to
 * onValuesChanged. When scrolling stops with the last item visible, it clears loadEnabled and
 * calls onReset, which silences both callbacks until enableLoading is called. Positions come from
 * the current layout manager and are -1 when there is none.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class PageRecyclerView extends RecyclerView {
    private ScrollListener scrollListener;
    private boolean loadEnabled = true;
    /**
     * Both listener callbacks check this flag, so while it is false neither onValuesChanged nor
     * onReset is sent.
     */
    private boolean scrollEnabled = true;
    private ThemeActionListener pageListener = null;
    private boolean attached = false;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    /** 构造滚动监听器 */
    private void initScrollListener() {
        scrollListener = new ScrollListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // The listener is removed before the detach so a view outside any window stops
            // reporting. The catch swallows an exception from either call, including the
            // superclass detach.
            super.removeOnScrollListener(scrollListener);
            super.onDetachedFromWindow();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the listener here pairs with the removal on detach, so the listener is registered
        // once for each time the view is attached.
        addOnScrollListener(scrollListener);
    }

    /** 关闭加载 */
    public void disableLoading() {
        // Turning loading off also stops onValuesChanged, because onScrolled checks the same flag.
        this.loadEnabled = false;
    }

    /** 激活加载 */
    public void enableLoading() {
        // Loading must be turned back on after each onReset, or neither callback fires again.
        this.loadEnabled = true;
    }

    class ScrollListener extends OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (PageRecyclerView.this.pageListener != null && scrollEnabled) {
                if (PageRecyclerView.this.loadEnabled) {
                    PageRecyclerView.this.pageListener.onValuesChanged(getFirstVisiblePosition(), getLastVisiblePosition(), getAdapter().getItemCount());
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollEnabled) {
                    // The list counts as at its end when the last visible position reaches the
                    // final index, for example position 19 with 20 items.
                    if (loadEnabled && getLastVisiblePosition() >= getAdapter().getItemCount() - 1) {
                        if (PageRecyclerView.this.pageListener != null) {
                            // The flag is cleared before the callback, so reaching the end fires
                            // onReset only once until loading is re-enabled.
                            loadEnabled = false;
                            PageRecyclerView.this.pageListener.onReset();
                        }
                    }
                }
            }
        }

    }

    public void setPageListener(ThemeActionListener listener) {
        PageRecyclerView.this.pageListener = listener;
    }

    /**
     * 获取当前视图中最底部的一个视图的索引
     */
    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }

        int lastVisibleItemPosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate an array with one entry per span. The largest
            // entry is the furthest item shown in any column, so spans reporting {7, 9} give 9.
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = findMaxPosition(lastPositions);
        }

        return lastVisibleItemPosition;
    }

    /**
     * 获取当前视图中最顶部一个视图的索引
     */
    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return -1;
        }

        int firstVisibleItemPosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Only the first span's value is used, so spans reporting {2, 1} give 2.
            int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            if (firstPositions.length > 0) {
                firstVisibleItemPosition = firstPositions[0];
            }
        }

        return firstVisibleItemPosition;
    }

    /**
     * The array must hold at least one element, because index 0 is read before the loop starts.
     */
    private int findMaxPosition(int[] array) {
        int max = array[0];
        for (int aNums : array) {
            if (aNums > max) {
                max = aNums;
            }
        }
        return max;
    }

}
