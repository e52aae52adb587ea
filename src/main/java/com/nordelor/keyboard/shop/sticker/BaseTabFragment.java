/*
 * A fragment with a ViewPager above a PluginTabContainer tab strip. The fragment listens to the
 * pager and passes every page event to the strip so the two stay in step. Subclasses call
 * setPagerAdapter once onViewCreated has found both views. showTab and hideTab show or hide a
 * "new" badge on one tab.
 */
package com.nordelor.keyboard.shop.sticker;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelor.keyboard.storeplugin.view.PluginTabContainer;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

public abstract class BaseTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PluginTabContainer tabContainer;
    /**
     * True in non-release builds; it only gates the page-selection log.
     */
    public static final boolean DEBUG = !DebugLog.isRelease();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabview_layout, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager)view.findViewById(R.id.tabview_viewpager);
        // The fragment is the pager's single listener and passes each callback on to the tab
        // strip.
        viewPager.setOnPageChangeListener(this);
        tabContainer = (PluginTabContainer)view.findViewById(R.id.tabview_pager_tab_container);
    }
    
    /**
     * Needs onViewCreated to have run, otherwise viewPager is null. Page 0 is selected on the
     * strip directly, because moving the pager to the page it is already on may not fire
     * onPageSelected.
     */
    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        viewPager.setAdapter(pagerAdapter);
        tabContainer.setViewPager(viewPager);
        tabContainer.onPageSelected(0);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabContainer.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabContainer.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        if (DEBUG) DebugLog.log("BaseTabFragment", "onPageSelected:" + position);
        tabContainer.onPageSelected(position);
    }
    
    /**
     * A no-op before the views exist; the badge becomes VISIBLE on the tab at index.
     */
    public void showTab(int index) {
        if (tabContainer != null) {
            tabContainer.setNewBadgeVisibility(index, View.VISIBLE);
        }
    }
    
    public void hideTab(int index) {
        // GONE rather than INVISIBLE, so the hidden badge takes no space in the tab.
        if (tabContainer != null) {
            tabContainer.setNewBadgeVisibility(index, View.GONE);
        }
    }

}
