/*
 * Hosts a ViewPager of category tabs with a tab strip and passes lifecycle calls on to the pages.
 * setTabBean must be called before the first setTabInfo because the pager adapter is built from
 * both; setTabData calls them in that order and afterwards only updates the adapter. Paging
 * callbacks keep the strip in step, record the current category and run a category's one-time
 * action. While attached, the view registers a package broadcast receiver so the tabs refresh when
 * packages change. Most lifecycle methods walk the adapter's pages and forward the call to each
 * TabLoadingView.
 */
package com.nordelor.keyboard.storeplugin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.storeplugin.adapter.PackageBroadcastReceiver;
import com.nordelor.keyboard.storeplugin.bean.ItemActionBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.lezhuan.luckykeyboard.R;

import java.util.List;

public class TabView extends RelativeLayout implements
        ViewPager.OnPageChangeListener,
        PackageBroadcastReceiver.PackageEventListener,
        PackageBroadcastReceiver.PackageModifyListener, PackageBroadcastReceiver.PackageRemoveListener, PageLifecycleView {
    private TabPagerAdapter pagerAdapter;
    private TabViewPager viewPager = null;
    private PluginTabContainer tabContainer = null;

    private PackageBroadcastReceiver packageReceiver;
    /**
     * Tracks whether packageReceiver is currently registered with the context.
     */
    private boolean receiverRegistered = false;

    private PluginPackageList tabBean;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findViewById(R.id.tabview_viewpager);
        viewPager.setOnPageChangeListener(this);
        tabContainer = findViewById(R.id.tabview_pager_tab_container);
    }

    @Override
    public void setTabInfo(PluginCategory tab) {
        if (tab != null) {
            pagerAdapter = new TabPagerAdapter(getContext(), tab, tabBean);
            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the page count, so every page stays alive once it has
            // been created.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
            tabContainer.setViewPager(viewPager);
            // The strip and the pager are both moved to the adapter's saved index.
            tabContainer.onPageSelected(pagerAdapter.getSelectedIndex());
            viewPager.setCurrentItem(pagerAdapter.getSelectedIndex());
            // ViewPager reports onPageSelected only when the item changes, so selecting index 0 on
            // a new pager fires no callback; the adapter is told about the selection directly
            // instead.
            if (pagerAdapter.getSelectedIndex() == 0) {
                pagerAdapter.selectTab(0);
            }
            // With zero or one page the tab strip is hidden.
            if (pagerAdapter.getCount() <= 1) {
                tabContainer.setVisibility(GONE);
            }
        }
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
        tabContainer.onPageSelected(position);
        // The adapter learns about the selection before the category id is recorded and before any
        // action runs.
        pagerAdapter.selectTab(position);
        PluginCategory data = pagerAdapter.getPluginAt(position);
        if (CoolKeyboard.stateTrace != null && data != null) {
            CoolKeyboard.stateTrace.currentCategoryId = data.getId();
        }
        // actionDone is set only when execute returns true, so an action that fails is run again
        // the next time its tab is selected. When it succeeds, the page is asked to show the
        // launcher view, either now or once the page inflates.
        if (data != null && !data.isActionDone()) {
            ItemActionBean itemActionBean = data.getAction();
            if (itemActionBean != null) {
                if (itemActionBean.execute(getContext(), "F_tab")) {
                    data.setActionDone(true);
                    TabLoadingView loadingView = pagerAdapter.getViewAt(position);
                    if (loadingView != null) {
                        loadingView.setShowLoadingOnInflate(true);
                    }
                }
            }
        }
    }

    @Override
    public void setTabBean(PluginPackageList tabBean) {
        this.tabBean = tabBean;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching unregisters the package receiver and removes the page listener;
        // onAttachedToWindow restores both, so the view can be attached again.
        unregisterReceiver2();
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver2();
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(this);
        }
    }

    public void registerReceiver2() {
        if (packageReceiver == null) {
            // The receiver is created once from tabBean's package filter, so tabBean must already
            // be set on the first attach.
            packageReceiver = new PackageBroadcastReceiver(getContext(), tabBean.getPackageFilter());
        }
        // A receiver that is already registered is unregistered first, so repeated calls never
        // register it twice.
        if (receiverRegistered) {
            unregisterReceiver2();
        }
        packageReceiver.setPackageEventListener((PackageBroadcastReceiver.PackageEventListener) this);
        packageReceiver.setPackageModifyListener((PackageBroadcastReceiver.PackageModifyListener) this);
        packageReceiver.setPackageRemoveListener((PackageBroadcastReceiver.PackageRemoveListener) this);
        getContext().registerReceiver(packageReceiver, packageReceiver.getIntentFilter());
        receiverRegistered = true;
    }

    public void unregisterReceiver2() {
        // This needs a receiver created by an earlier registerReceiver2 call.
        getContext().unregisterReceiver(packageReceiver);
        packageReceiver.setPackageEventListener((PackageBroadcastReceiver.PackageEventListener) null);
        packageReceiver.setPackageModifyListener((PackageBroadcastReceiver.PackageModifyListener) null);
        receiverRegistered = false;
    }

    @Override
    public void onPackageChanged(boolean isModify, String packageName) {
        // Every package event, whether or not it is a modification, simply resumes the tabs.
        if (pagerAdapter != null) {
            pagerAdapter.resumeTabs();
        }
    }

    @Override
    public void refreshTabs() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshTabs();
        }
    }

    @Override
    public void resumeContent() {
        if (pagerAdapter == null) {
            return;
        }
        List<CategoryListener> pages = pagerAdapter.getTabPages();
        if (pages == null) {
            return;
        }

        for (CategoryListener page : pages) {
            if (page == null) {
                continue;
            }
            View view = page.getView();
            if (view != null && view instanceof TabLoadingView) {
                TabLoadingView loadingView = (TabLoadingView) view;
                loadingView.resumeContent();
            }
        }
    }

    @Override
    public void pauseContent() {
        if (pagerAdapter == null) {
            return;
        }
        List<CategoryListener> pages = pagerAdapter.getTabPages();
        if (pages == null) {
            return;
        }

        for (CategoryListener page : pages) {
            if (page == null) {
                continue;
            }
            View view = page.getView();
            if (view != null && view instanceof TabLoadingView) {
                TabLoadingView loadingView = (TabLoadingView) view;
                loadingView.pauseContent();
            }
        }
    }

    @Override
    public void refreshContent() {
        if (pagerAdapter == null) {
            return;
        }
        // The last tab is reported before the pages refresh.
        pagerAdapter.reportLastTab();
        List<CategoryListener> pages = pagerAdapter.getTabPages();
        if (pages == null) {
            return;
        }

        for (CategoryListener page : pages) {
            if (page == null) {
                continue;
            }
            View view = page.getView();
            if (view != null && view instanceof TabLoadingView) {
                TabLoadingView loadingView = (TabLoadingView) view;
                loadingView.refreshContent();
            }
        }
    }

    @Override
    public void selectTab(int currentItem, String packageName) {
        // Negative indexes are ignored.
        if (pagerAdapter == null || currentItem < 0) {
            return;
        }

        // An index past the end is clamped to the last page, but only when there is more than one
        // page. With a single page, an out-of-range index leaves the selection unchanged. For
        // example, with 4 pages an index of 7 selects page 3.
        if (currentItem >= pagerAdapter.getCount() && pagerAdapter.getCount() > 1) {
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
            pagerAdapter.setSelectedIndex(pagerAdapter.getCount() - 1);
        } else if (currentItem < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentItem);
            pagerAdapter.setSelectedIndex(currentItem);
        }

        // Without a package name, only the page selection changes.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        List<CategoryListener> pages = pagerAdapter.getTabPages();
        if (pages == null) {
            return;
        }

        for (CategoryListener page : pages) {
            if (page == null) {
                // For a page slot that is still null, the package name is stored on the adapter
                // with setTag. Pages that already exist and are a MineView scroll to the package
                // directly.
                pagerAdapter.setTag(packageName);
                continue;
            }
            View view = page.getView();
            if (view != null && view instanceof MineView) {
                MineView mineView = (MineView) view;
                mineView.scrollToPackage(packageName);
            }
        }
    }

    @Override
    public void destroyContent() {
        if (pagerAdapter == null) {
            return;
        }
        List<CategoryListener> pages = pagerAdapter.getTabPages();
        if (pages == null) {
            return;
        }

        for (CategoryListener page : pages) {
            if (page == null) {
                continue;
            }
            View view = page.getView();
            if (view != null && view instanceof TabLoadingView) {
                TabLoadingView loadingView = (TabLoadingView) view;
                loadingView.destroyContent();
            }
        }
    }

    public void setTabData(PluginPackageList tabBean, PluginCategory pluginCategory) {
        if (tabBean == null || pluginCategory == null) {
            return;
        }
        this.tabBean = tabBean;
        // The first call builds the adapter through setTabInfo; later calls pass the new data to
        // the existing adapter.
        if (pagerAdapter == null) {
            setTabInfo(pluginCategory);
        } else {
            pagerAdapter.updateData(tabBean, pluginCategory);
        }
    }

    public void setTabsEnabled(boolean enabled) {
        if (pagerAdapter == null) {
            return;
        }
        // The flag is passed unchanged to the adapter's setRefreshing.
        pagerAdapter.setRefreshing(enabled);
    }

    public void setHeadLoadingCallback(HeadLoadingView.OnLoadFinishListener listener) {
        if (pagerAdapter == null) {
            return;
        }
        // Passed to the adapter; nothing happens before the tabs have been built.
        pagerAdapter.applyHeadLoading(listener);
    }

    @Override
    public void refreshData() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshTabs();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
