/*
 * Pager adapter for the face keyboard's top-level groups. Each page is an inflated container view
 * configured from one group's tabs and cached by position, so it is built once and reused whenever
 * the pager asks for it again. The host forwards pager scroll and selection events to the cached
 * views through the dispatch methods. A selection for a page not yet built is remembered and
 * applied when instantiateItem builds that page.
 */
package com.nordelor.keyboard.ui.facekeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class FaceTabAdapter extends PagerAdapter {

    private Context context;
    /**
     * Starts as true with position 0 and sub-position 0, so the first build of page 0 gets
     * onPageSelected(0) without any prior dispatch.
     */
    private boolean pendingSelect = true;
    private int pendingPosition = 0;
    private int pendingSubPosition = 0;
    private List<TabGroupItem> groups;
    /**
     * Views stay here after destroyItem removes them from the pager, which is what lets
     * instantiateItem reuse them.
     */
    private SparseArray<PlayTabContainerRootView> views;
    private FaceKeyboardManager listener;

    public FaceTabAdapter(Context context, List<TabGroupItem> groups, FaceKeyboardManager listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        views = new SparseArray<PlayTabContainerRootView>(this.groups.size());
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(object!=null){
            container.removeView((View)object);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabGroupItem item = groups.get(position);
        // A cached view already holds its group's tabs, so only its tab state is refreshed below.
        PlayTabContainerRootView view = views.get(position);
        if (view == null) {
            view = (PlayTabContainerRootView) LayoutInflater.from(context).inflate(R.layout.facekeyboard_tab_container_rootview, null);
            view.setBackgroundAlpha(0x00);
            view.setKeyboardHost(listener);
            view.setSoundEffectsEnabled(false);
            view.setTabState(item.tabState);
            view.setBaseIndex(item.baseIndex);
            view.setTabItems(item.tabs);
            view.setVisibility(View.VISIBLE);
            // Replaces the state taken from item.tabState above with the one derived from the
            // group's cateId.
            view.setTabState(getTabType(position));
            if (Build.VERSION.SDK_INT >= 9) {
                try {
                    view.setOverScrollMode(View.OVER_SCROLL_NEVER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            views.put(position, view);

            // Applies a selection that dispatchPageSelected stored while this page had no view.
            // The flag is cleared so the selection is applied once.
            if(pendingSelect&&pendingPosition==position){
                pendingSelect = false;
                view.onPageSelected(pendingSubPosition);
            }
        } else {
            view.setTabState(getTabType(position));
        }
        container.addView(view);
        return view;
    }

    private int getTabType(int index){
        // Example: cateId 12 gives 1 and 17 gives 2. 15, 16 and any other id give 0, as does a
        // missing group or an out-of-range index.
        if(groups!=null&&index<groups.size()){
            TabGroupItem item = groups.get(index);
            if(item==null){
                return 0;
            }
            switch(item.cateId){
                case 11:
                case 12:
                case 13:
                    return 1;
                case 15:
                case 16:
                    return 0;
                case 17:
                    return 2;
                default:
                    return 0;
            }
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as no longer present makes the pager rebuild all pages after
        // notifyDataSetChanged; the cached views keep that rebuild cheap.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * 分发滚动状态
     */
    public void dispatchScrollState(int state) {
        // Visits every stored view by index, whatever positions they were stored at.
        for (int i = 0; i < views.size(); i++) {
            PlayTabContainerRootView view = views.valueAt(i);
            if (view != null) {
                view.onPageScrollStateChanged(state);
            }
        }
    }

    public void dispatchScrolled(int tabPosition, int position, float positionOffset, int positionOffsetPixels) {
        // Only the view cached at tabPosition is told. If that page was never built, the event is
        // dropped.
        PlayTabContainerRootView rootView = views.get(tabPosition);
        if (rootView != null) {
            rootView.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * 分发选择状态
     */
    public void dispatchPageSelected(int position, int subPosition) {
        PlayTabContainerRootView view = views.get(position);
        if (view != null) {
            view.onPageSelected(subPosition);
        } else {
            // Only the latest selection for an unbuilt page is kept; a second call here replaces
            // the first.
            pendingSelect = true;
            pendingPosition = position;
            pendingSubPosition = subPosition;
        }
    }
}
