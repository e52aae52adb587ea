/*
 * Supplies one ViewPager page per TabItem. Each page is a grid bound to a GifFaceAdapter, with a
 * loading view shown and a retry area that reports its position to the FaceKeyboardManager. GIF
 * data is requested from the shared GifDataManager along with the page position, and the manager's
 * success and error callbacks come back here and are forwarded with that position. Because
 * getItemPosition always returns POSITION_NONE, setTabs makes the pager rebuild every page.
 * Tapping a GIF adds it to recents, hands it to the listener to send, and logs a statistics event.
 */
package com.nordelor.keyboard.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.gif.datamanager.GifDataListener;
import com.nordelor.keyboard.gif.datamanager.GifDataManager;
import com.nordelor.keyboard.gif.datamanager.GifItem;
import com.nordelor.keyboard.preferences.view.ProgressBarCircularIndeterminate;
import com.nordelor.keyboard.statistics.StatisticsManager2;
import com.nordelor.keyboard.ui.facekeyboard.FaceKeyboardManager;
import com.nordelor.keyboard.ui.facekeyboard.GifFaceAdapter;
import com.nordelor.keyboard.ui.facekeyboard.TabItem;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class FaceGifPagerAdapter extends PagerAdapter implements GifDataListener<ArrayList<GifItem>>, GifFaceAdapter.OnGifClickListener {
    private static final boolean DEBUG = !DebugLog.isLogDisabled();
    private Context context;
    private FaceKeyboardManager listener;
    GifDataManager mDataLoader;
    /**
     * Set by the owner; instantiateItem starts a load only while this is 0.
     */
    private int primaryPosition;
    private List<TabItem> tabs;

    public FaceGifPagerAdapter(Context context, FaceKeyboardManager listener, List<TabItem> tabs) {
        this.context = context;
        this.listener = listener;
        this.tabs = tabs;
        this.mDataLoader = GifDataManager.getInstance();
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone, so notifyDataSetChanged destroys all pages and
        // recreates them from the current tabs.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
        if (DEBUG) {
            DebugLog.log("FaceGifClassifyViewPagerAdapter", "destroyItem position = " + position);
        }
    }

    public void setPrimaryPosition(int position) {
        this.primaryPosition = position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.facekeyboard_gifview_layout, null);
        view.setId(position);
        GridView gridView = (GridView) view.findViewById(R.id.facekeyboard_gridview);
        // The listener receives the grid's scroll events.
        gridView.setOnScrollListener(this.listener);
        ((ProgressBarCircularIndeterminate) view.findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.bad_network_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FaceGifPagerAdapter.this.listener != null) {
                    FaceGifPagerAdapter.this.listener.onClassifyBadNetworkClicked(position);
                }
            }
        });
        TabItem tab = this.tabs.get(position);
        gridView.setAdapter(new GifFaceAdapter(this.context, position, tab, this));
        container.addView(view);
        // A page requests its data on creation only while primaryPosition is 0; otherwise its data
        // is requested only through a separate loadPage call.
        if (this.primaryPosition == 0) {
            loadPage(tab, position);
        }
        return view;
    }

    public void loadPage(TabItem tab, int position) {
        if (TabItem.TabType.GIF != tab.tabType) {
            return;
        }
        String category = tab.nameB;
        // Non-GIF tabs and the tab with index 102 request nothing. Other tabs load by the category
        // in nameB, and the position is passed along so the results come back tagged with it.
        if (tab.tabIndex != 102) {
            this.mDataLoader.loadPage(category, this, position);
        }
    }

    public void setTabs(List<TabItem> tabs) {
        if (tabs != null) {
            this.tabs = tabs;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(GifItem item, TabItem tab, GifFaceAdapter.GifViewHolder holder, int position) {
        // The GIF is added to recents even when no listener is set; sending it and the statistics
        // event both need the listener.
        GifDataManager.getInstance().addRecent(item);
        if (this.listener != null) {
            this.listener.sendGif(item, tab, holder);
            StatisticsManager2.getInstance().sendEvent("gif", tab.nameA, "emoji_click", position, tab.nameA);
        }
    }

    /**
     * The list held here is the caller's own object, so clearing it empties the caller's list too;
     * afterwards the adapter has no tabs until setTabs supplies a new list.
     */
    public void release() {
        if (this.tabs != null) {
            this.tabs.clear();
            this.tabs = null;
        }
    }

    @Override
    public void onGifListLoaded(ArrayList<GifItem> array, boolean isNetData, int position) {
        // Forwards the loaded list with the position that loadPage passed to the data manager.
        if (this.listener != null) {
            this.listener.onClassifyDataLoaded(array, isNetData, position);
        }
    }

    @Override
    public void onGifLoadError(VolleyError error, int position) {
        if (this.listener != null) {
            this.listener.onClassifyDataError(error, position);
        }
    }
}
