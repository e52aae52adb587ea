/*
 * Theme tab of the personal page. It loads the theme page list through StorePluginManager using a
 * fixed page id, type and sort, renders it as one view built by PluginViewFactory inside
 * contentContainer, and keeps a new-theme badge count for the parent PersonalFragment. When
 * isDataCached holds, the cached response renders at once. Otherwise a network request runs with a
 * timeout message on the handler. If the timeout finds a ready cache, the cached list is shown
 * with retryPending set, and the later network response either re-renders or only rebinds the
 * tabs, depending on isThemeListChanged. Package add and remove callbacks adjust phone and pad
 * new-theme counts and broadcast reload intents, and lifecycle calls are forwarded to
 * PageLifecycleView children.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.ad.theme_flow.FlowAdManager;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.new_store.ui.personal.PersonalFragment;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.imageload.ImagePreloader;
import com.nordelor.keyboard.storeplugin.view.HeadLoadingView;
import com.nordelor.keyboard.storeplugin.view.HeaderListView;
import com.nordelor.keyboard.storeplugin.view.PageLifecycleView;
import com.nordelor.keyboard.storeplugin.view.PluginViewFactory;
import com.nordelor.keyboard.storeplugin.view.TabView;
import com.nordelor.keyboard.storeplugin.view.CategoryListener;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.theme.ThemeConstants;
import com.nordelor.keyboard.theme.ThemeManager2;
import com.nordelor.keyboard.theme.ThemeSettings;
import com.cs.bd.receiver.BootBroadcastReceiver;
import com.lezhuan.luckykeyboard.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主题商店Fragment - 用于展示主题列表
 */
public class ThemeChildFragment extends ShopGenericFragment {

    private int pageId = 328;  // 主题页ID
    private int pageType = 1;
    private int sortType = 1;
    /**
     * Built from the three fields above at construction; they are never reassigned, so the key
     * stays constant and names this page's cached response, cache flag and readiness in
     * StorePluginManager.
     */
    private String cacheKey = PluginKeyFactory.buildKey(pageId, pageType, sortType);
    /**
     * Guards hide against running twice. hide sets it to true and returns early if it already was;
     * the request callbacks and the no-cache timeout path reset it to false.
     */
    private AtomicBoolean requestPending = new AtomicBoolean(false);
    private long createTime = 0;
    /**
     * The list currently bound to the UI, replaced by network responses or by the cached response
     * in loadData and onLoadTimeout.
     */
    private PluginPackageList themeGroup;
    private long requestStartTime = 0;
    private final int localThemeIconRes;
    /**
     * Counts of new phone and pad theme packages, rebuilt from settings in onThemeSettingsLoaded
     * and adjusted by package callbacks; the badge shows themeCount alone in phone layout mode and
     * the sum otherwise.
     */
    private int themeCount = 0;
    private int padThemeCount = 0;
    /**
     * When true, updateBadge delays the badge by 500 ms through message 3, and onThemeCountChanged
     * shows it animated and then clears this flag.
     */
    private boolean hasNewTheme = false;
    private boolean isPhone = true;
    /**
     * Maps package name to its new flag. A removal sets the flag to false instead of deleting the
     * entry, so removing the same package again does not decrement twice.
     */
    private Map<String, Boolean> newThemeMap = new HashMap<>();
    private boolean paused = false;
    private boolean released = false;
    /**
     * Set when the timeout path shows cached data; the next successful response then compares
     * lists and rebinds tabs instead of replacing the view directly.
     */
    private boolean retryPending = false;
    /**
     * Becomes false once requestData finds no network; bindTheme combines it with retryPending to
     * enable tabs.
     */
    private boolean networkAvailable = true;
    /**
     * Holds the isThemeListChanged result until the load-finish callback reads it to choose
     * between renderView and onDataUpdated.
     */
    private boolean themeChanged = true;
    private BootBroadcastReceiver themeFlowReceiver;
    private Handler handler;

    public ThemeChildFragment() {
        localThemeIconRes = R.drawable.local_theme_icon;

        // Registered with FlowAdManager in onViewCreated and unregistered in onDestroy. On receipt
        // it calls refresh(false) on every HeaderListView held as content by a CategoryListener
        // child of contentContainer.
        themeFlowReceiver = new BootBroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (contentContainer != null && contentContainer.getChildCount() != 0) {
                    int childCount = contentContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = contentContainer.getChildAt(i);
                        if (child != null && child instanceof CategoryListener) {
                            CategoryListener pageView = (CategoryListener) child;
                            View categoryView = pageView.getContentView();

                            if (categoryView instanceof HeaderListView) {
                                HeaderListView headerListView = (HeaderListView) categoryView;
                                headerListView.refresh(false);
                            }
                        }

                    }

                }

            }
        };

        // No-argument Handler, so messages run on the Looper of the thread that constructs the
        // fragment; every message is ignored once onDestroy has set destroyed.
        handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                if (destroyed) {
                    return;
                }
                switch (message.what) {
                    case 1:
                        // 加载超时
                        onLoadTimeout();
                        break;
                    case 2:
                        // 展示缓存数据
                        show3();
                        break;
                    case 3:
                        // 延迟显示新主题数量
                        onThemeCountChanged(message.arg1);
                        break;
                    case 4:
                        renderView();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static ThemeChildFragment newInstance() {
        ThemeChildFragment fragment = new ThemeChildFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base has set activityContext and possibly called loadData, because the
        // settings reads below go through activityContext.
        onThemeSettingsLoaded(activityContext);
        // Subscribes to package add, remove and refresh callbacks; onDestroy removes the listener
        // again.
        KeyboardPackageManager.getInstance().addListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Start time for the theme_quit duration reported in onDetach.
        createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isDataCached() {
        // themeManager is set in onAttach, so before attach this reports no cache.
        if (themeManager == null)
            return false;
        return themeManager.isCached(cacheKey);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 注册流量服务
        FlowAdManager.getInstance().registerAdLoadedReceiver(themeFlowReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        // Child pages get destroyContent before the listener, counters and pending messages are
        // cleared and the base nulls the container.
        int childCount = contentContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = contentContainer.getChildAt(i);
            if (child != null && child instanceof PageLifecycleView) {
                PageLifecycleView pageView = (PageLifecycleView) child;
                pageView.destroyContent();
            }
        }

        KeyboardPackageManager.getInstance().removeListener(this);
        resetThemeState();
        // A null token removes every pending message, including the timeout, cached-show and
        // delayed-badge messages.
        handler.removeCallbacksAndMessages(null);

        // 取消注册流量服务
        FlowAdManager.getInstance().unregisterAdLoadedReceiver(themeFlowReceiver);
        super.onDestroy();
    }

    @Override
    public void show3() {
        super.show3();
    }

    @Override
    protected void loadData() {
        // With a cache, the view renders without a loading state, and the cached list is read only
        // if none is held yet; without one, the delayed loading state is shown and a request
        // starts.
        if (isDataCached()) {
            if (themeGroup == null) {
                themeGroup = themeManager.getResponse(cacheKey);
            }
            renderView();
        } else {
            loadContentDelayed();
            requestData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Visibility changes are mapped onto onPause and onResume, so child pages pause and resume
        // with the tab.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only warns: when resumed, visible, uncached and offline it shows a toast, and nothing
        // else happens in any case.
        if (isResumed() && isVisibleToUser) {
            if (!isDataCached()) {
                if (!NetworkUtils.isNetworkAvailable(activityContext)) {
                    Toast.makeText(activityContext, R.string.head_loading_no_net_work,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
    }

    @Override
    public void hide() {
        // getAndSet returns the previous value, so only the first hide goes through until a
        // callback resets the flag.
        if (requestPending.getAndSet(true)) {
            return;
        }
        // Clears the current page, marks this key's cache as not cached, shows loading with no
        // delay, and then the base hide calls requestData for a fresh list.
        onDestroyView();
        contentContainer.removeAllViews();
        themeManager.setCacheFlag(cacheKey, false);
        showLoadingImmediately();
        super.hide();

    }

    @Override
    protected String getCacheKey() {
        return cacheKey;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.play_home_content_frame;
    }

    @Override
    protected void requestData() {

        // Offline: timeout message 1 is posted after 1 ms, so onLoadTimeout runs almost at once
        // and can fall back to the cache.
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            handler.sendEmptyMessageDelayed(1, 1);
            networkAvailable = false;
            Toast.makeText(activityContext, R.string.head_loading_no_net_work, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // With a ready cache the timeout fires after 1 ms, so cached data shows while the
            // request continues; otherwise the request gets 5000 ms before the timeout path runs.
            long time = themeManager.isReady(cacheKey) ? 1 : 5000;
            handler.sendEmptyMessageDelayed(1, time);
            requestStartTime = System.currentTimeMillis();
            themeManager.loadPageData(pageId, pageType, sortType,
                    new ThemeResponseListener<PluginPackageList>() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestPending.getAndSet(false);

                            // When cached data is showing and the failure arrives within 5000 ms
                            // of the start, the TabView children get updateTabs(null).
                            if (retryPending) {
                                if ((System.currentTimeMillis() - requestStartTime) <= 5000) {
                                    updateTabs(null);
                                }
                            }

                            StatisticsReporter.reportRequest(
                                    "theme_req",
                                    0,
                                    String.valueOf(System.currentTimeMillis() - requestStartTime),
                                    error.getMessage(),
                                    BuyChannelManager.getInstance().hasBuyChannel() ? 1 : 0);
                            ThemeStatistic.sendThemeRequest(0);
                        }

                        @Override
                        public void onResponse(PluginPackageList response) {
                            long duration = System.currentTimeMillis() - requestStartTime;

                            String mTabname = "";
                            if (response == null) {
                                mTabname = "";
                            } else {
                                mTabname = response.getTabName();
                            }

                            StatisticsReporter.reportRequest("theme_req",
                                    1, String.valueOf(duration), mTabname,
                                    BuyChannelManager.getInstance().hasBuyChannel() ? 1 : 0);
                            // 上报AB测试信息
                            reportAbTest(response);
                            // Statistics are reported even after teardown; only the UI work below
                            // is skipped.
                            if (destroyed || released) {
                                return;
                            }

                            requestPending.getAndSet(false);
                            // Cached data is already on screen: compare it with the response, swap
                            // the list, and wait until the tab views report that head loading
                            // finished; a changed list re-renders, and an unchanged one only
                            // rebinds tab data.
                            if (retryPending) {
                                retryPending = false;
                                themeChanged = isThemeListChanged(themeGroup, response);
                                themeGroup = response;
                                updateTabs(new HeadLoadingView.OnLoadFinishListener() {

                                    @Override
                                    public void onLoadFinish() {
                                        if (themeChanged) {
                                            renderView();
                                        } else {
                                            onDataUpdated();
                                        }
                                    }
                                });
                                ThemeStatistic.sendThemeRequest(1);
                            } else {
                                // First data for this page: the pending timeout is cancelled so it
                                // cannot fall back to the cache. A null response leaves the
                                // container untouched because bindTheme returns early.
                                handler.removeMessages(1);
                                themeGroup = response;
                                renderView();
                            }
                        }
                    }, 0);
        }

        // Runs on both the online and the offline path.
        new ImagePreloader().preload(activityContext);
    }

    private void onLoadTimeout() {
        // Any existing child means content is already shown, so the timeout has nothing to do.
        if (contentContainer.getChildCount() != 0) {
            return;
        }
        if (themeManager.isReady(cacheKey)) {
            // The cached response is read on the handler thread from ThreadManager and sent back
            // as message 2, which calls show3 and so renderView; retryPending tells the pending
            // request to merge instead of replacing the view.
            ThreadManager.postToHandlerThread(new Runnable() {

                @Override
                public void run() {

                    PluginPackageList response = themeManager.getResponse(cacheKey);
                    if (response != null) {
                        retryPending = true;
                        themeGroup = response;
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        } else {
            // No cache: release the hide guard and switch the controller to content, leaving the
            // container empty.
            requestPending.getAndSet(false);
            loadContent();
        }
    }

    @Override
    protected void renderView() {
        if (!isAdded()) {

            return;
        }
        loadContent();
        bindTheme(themeGroup);
    }

    @Override
    public void onDataUpdated() {
        // Rebinds the existing TabView children to the main category of the current list without
        // rebuilding them, after resetting the selection to the first tab and sub-tab.
        PluginPackageList pkgGroup = themeGroup;
        themeGroup.setCurrentTab(0);
        themeGroup.setCurrentSubTab(0);
        int id = pkgGroup.getMainCategoryId();
        PluginCategory cat = pkgGroup.getCategory(id);
        if (contentContainer == null || contentContainer.getChildCount() == 0) {
            return;
        }
        if (cat == null) {

            return;
        }

        int childCount = contentContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentContainer.getChildAt(i);
            if (child != null && child instanceof TabView) {
                TabView pageView = (TabView) child;
                pageView.setTabData(themeGroup, cat);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (contentContainer == null) {
            return;
        }

        int childCount = contentContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentContainer.getChildAt(i);
            if (child != null && child instanceof PageLifecycleView) {
                PageLifecycleView pageView = (PageLifecycleView) child;
                pageView.pauseContent();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        // Records state 2 on the shared CoolKeyboard.stateTrace while resumed; onStop sets it back
        // to 0.
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.state = 2;
        }

        // The badge is refreshed on every resume, before the container check.
        refreshThemeCount();
        if (contentContainer == null) {
            return;
        }

        int childCount = contentContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentContainer.getChildAt(i);
            if (child != null && child instanceof PageLifecycleView) {
                PageLifecycleView pageView = (PageLifecycleView) child;
                pageView.resumeContent();
            }
        }

    }

    private void bindTheme(PluginPackageList pkgGroup) {
        if (pkgGroup == null) {
            return;
        }

        // Tab indices are reset on the held list, then the main category picks the view the
        // factory builds; with no category or no view, the old content stays.
        themeGroup.setCurrentTab(0);
        themeGroup.setCurrentSubTab(0);
        int id = pkgGroup.getMainCategoryId();
        PluginCategory cat = pkgGroup.getCategory(id);

        if (cat != null) {
            PageLifecycleView view = PluginViewFactory.createPluginView(
                    LayoutInflater.from(activityContext), cat, pkgGroup);

            if (view != null) {
                contentContainer.removeAllViews();
                View child = view.getView();
                // -1 is MATCH_PARENT, so the page fills the container in both directions.
                contentContainer.addView(child, new TableLayout.LayoutParams(-1, -1));

                if (child != null && child instanceof TabView) {
                    TabView pageView = (TabView) child;
                    // Tabs are enabled only when cached data is being shown and the last request
                    // found a network.
                    pageView.setTabsEnabled(retryPending && networkAvailable);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.state = 0;
        }

        if (contentContainer == null) {
            return;
        }

        int childCount = contentContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentContainer.getChildAt(i);
            if (child != null && child instanceof PageLifecycleView) {
                PageLifecycleView pageView = (PageLifecycleView) child;
                pageView.pauseContent();
            }
        }
    }

    public void onThemeSettingsLoaded(Context context) {
        // The layout mode decides whether badges count phone themes alone.
        isPhone = ThemeSettings.isDefaultLayoutMode(context);
        hasNewTheme = ThemeManager2.getInstance().shouldShowNewThemeAnimation(activityContext);
        String currentTheme = ThemeSettings.getString2(activityContext, "SkinPackName",
                "theme_phone", "");
        newThemeMap.clear();
        // Stored as a colon-separated list of package names; empty entries and the applied skin
        // are skipped. For example, "a:b::c" with current skin "b" gives themeCount 2, for a and
        // c.
        String[] mArray = ThemeSettings.getString2(context, "key_theme_is_new",
                "theme_phone", "").split(":");
        themeCount = 0;

        for (int i = 0; i < mArray.length; i++) {
            if (mArray[i].length() > 0 && !TextUtils.equals(currentTheme, mArray[i])) {
                newThemeMap.put(mArray[i], true);
                themeCount++;
            }
        }

        // The pad list is counted the same way into padThemeCount and shares the same map.
        String[] padArray = ThemeSettings.getString2(context, "key_theme_is_new",
                "theme_pad", "").split(":");
        padThemeCount = 0;

        for (int i = 0; i < padArray.length; i++) {
            if (padArray[i].length() > 0 && !TextUtils.equals(currentTheme, padArray[i])) {
                newThemeMap.put(padArray[i], true);
                padThemeCount++;
            }
        }
    }

    @Override
    public void onThemeAdded(String packageName) {
        if (packageName != null) {

            if (!paused) {
                // Only the two theme package prefixes count: an added phone theme raises
                // themeCount by 1 and shows the animated badge at once. The reload broadcast below
                // is sent for any non-null package, counted or not.
                if (packageName.startsWith("com.coolkeyboard.theme.")
                        || packageName.startsWith("com.nordelor.keyboard.pad.theme.")) {
                    newThemeMap.put(packageName, true);

                    if (packageName.startsWith("com.coolkeyboard.theme.")) {
                        themeCount++;
                    } else {
                        padThemeCount++;
                    }

                    if (isPhone) {
                        onThemeCountChanged(themeCount);
                    } else {
                        onThemeCountChanged(themeCount + padThemeCount);
                    }

                }
            }
            Intent i = new Intent();
            i.setAction("android.intent.action.THEME_VIEW_RELOAD_ADDED");
            // The broadcast carries this app's package name as its category.
            i.addCategory(activityContext.getPackageName());
            activityContext.sendBroadcast(i);

        }
    }

    @Override
    public void onThemeRemoved(String packageName) {
        if (packageName != null) {

            if (!paused) {
                if (packageName.startsWith("com.coolkeyboard.theme.")
                        || packageName.startsWith("com.nordelor.keyboard.pad.theme.")
                        || TextUtils.equals(ThemeConstants.PAD_LAYOUT_PACKAGE, packageName)) {
                    // Removing the pad layout package switches to phone mode, and when pad themes
                    // were counted the badge drops to the phone count.
                    if (TextUtils.equals(ThemeConstants.PAD_LAYOUT_PACKAGE, packageName)) {

                        if (!isPhone) {
                            isPhone = true;
                            if (padThemeCount > 0) {
                                onThemeCountChanged(themeCount);
                            }
                        }
                    } else {
                        // Only packages still flagged as new decrement a counter, so repeated or
                        // unknown removals leave the counts unchanged.
                        Boolean value = newThemeMap.get(packageName);
                        if (value != null && value) {
                            newThemeMap.put(packageName, false);

                            if (packageName.startsWith("com.coolkeyboard.theme.")) {
                                themeCount--;
                            } else {
                                padThemeCount--;
                            }

                            if (isPhone) {
                                onThemeCountChanged(themeCount);
                            } else {
                                onThemeCountChanged(themeCount + padThemeCount);

                            }
                        }
                    }
                }
            }
            Intent i = new Intent();
            i.setAction("android.intent.action.THEME_VIEW_RELOAD_REMOVED");
            i.addCategory(activityContext.getPackageName());
            activityContext.sendBroadcast(i);
        }
    }

    @Override
    public void onThemeRefreshed(final String packageName) {

        if (packageName != null) {

            // A refresh only broadcasts; counts stay the same.
            Intent i = new Intent("android.intent.action.THEME_VIEW_REFRESH");
            i.addCategory(activityContext.getPackageName());
            activityContext.sendBroadcast(i);
        }
    }

    /**
     * 页面消失时统计
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Reports the time since onCreate in milliseconds.
        StatisticsReporter.reportEvent(
                "theme_quit",
                String.valueOf(System.currentTimeMillis() - createTime));
    }

    public void refreshThemeCount() {
        if (isPhone) {
            updateBadge(themeCount);
        } else {
            updateBadge(themeCount + padThemeCount);
        }
    }

    public void updateBadge(int badgeCount) {
        // A positive count with hasNewTheme is shown animated 500 ms later through message 3, and
        // an earlier pending message 3 is dropped so only the latest count shows. Without it, the
        // count shows at once with no animation; zero or less clears the red point.
        if (badgeCount > 0) {
            if (hasNewTheme) {
                handler.removeMessages(3);
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.arg1 = badgeCount;
                handler.sendMessageDelayed(msg, 500);
            } else {
                notifyThemeCount(badgeCount, false);
            }
        } else {
            notifyEmptyState();
        }
    }

    public void onThemeCountChanged(int badgeCount) {
        if (badgeCount > 0) {
            notifyThemeCount(badgeCount, true);
            // The animation plays once; later updateBadge calls show the badge without delay or
            // animation.
            hasNewTheme = false;
        } else {
            notifyEmptyState();
        }
    }

    private void notifyThemeCount(int badgeCount, boolean hasAnim) {
        // Badge updates are dropped unless the parent fragment is a PersonalFragment.
        if (getParentFragment() instanceof PersonalFragment) {
            ((PersonalFragment) getParentFragment()).updateRedPoint(badgeCount, hasAnim);
        }

    }

    private void notifyEmptyState() {
        if (getParentFragment() instanceof PersonalFragment) {
            ((PersonalFragment) getParentFragment()).clearRedPoint();
        }
    }

    public void resetThemeState() {
        // Clears the counts and the in-memory map, and stores false for the new-theme animation
        // flag in phone settings, and in pad settings too when in pad mode.
        themeCount = 0;
        padThemeCount = 0;
        hasNewTheme = false;
        newThemeMap.clear();
        ThemeSettings.putBoolean(activityContext, "key_show_animation_for_new_theme", false,
                "theme_phone");
        if (!isPhone) {
            ThemeSettings.putBoolean(activityContext, "key_show_animation_for_new_theme", false,
                    "theme_pad");
        }
    }

    /**
     * 接口说明：上报AB测试信息
     */
    private void reportAbTest(PluginPackageList themes) {
        if (themes != null) {
            String[] abTest = themes.getAbTestInfo();
            // Reported only when the info has exactly two entries, which become the event's two
            // parameters.
            if (abTest.length == 2)
                StatisticsReporter.reportEventWithParams("abtest", abTest[0], abTest[1]);
        }
    }

}
