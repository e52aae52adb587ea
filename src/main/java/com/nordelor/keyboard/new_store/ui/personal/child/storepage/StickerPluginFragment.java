/*
 * Store page that shows one sticker plugin category, loaded from the store manager's cache and
 * from the network in parallel. fetchFromNetwork starts the request and schedules a cache check on
 * the fragment's handler. A ready cache is read on the handler thread and shown through load(). A
 * later network response then either updates the tabs already shown or, when no cache was shown,
 * cancels the pending check and shows its own data. The flags cacheLoaded, noNetwork,
 * networkAvailable and requesting are shared by these paths and decide which result is shown. The
 * page also forwards lifecycle events to PageLifecycleView children and rebroadcasts sticker
 * package changes.
 */
package com.nordelor.keyboard.new_store.ui.personal.child.storepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.frame.zip.validation.PluginZipValidator;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.store.util.StoreInitializer;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.imageload.ImagePreloader;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.view.HeadLoadingView;
import com.nordelor.keyboard.storeplugin.view.PageLifecycleView;
import com.nordelor.keyboard.storeplugin.view.PluginViewFactory;
import com.nordelor.keyboard.storeplugin.view.TabView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class StickerPluginFragment extends BaseStoreFragment {

    /**
     * Handler message codes: one runs the cache check, the other shows data already read from
     * cache.
     */
    private static final int LOAD_FROM_CACHE = 1;
    private static final int LOAD_FROM_NET = 2;

    /**
     * Initial category; onCreate replaces it depending on DebugLog.isDebug().
     */
    private int categoryId = 333;
    private int pageNo = 1;
    private int pageSize = 1;
    /**
     * Built once from the field values at construction, so onCreate's change to categoryId does
     * not alter it. Requests use categoryId, while every cache call uses this key.
     */
    private String cacheKey = PluginKeyFactory.buildKey(categoryId, pageNo, pageSize);
    private PluginPackageList packageInfo;
    private int sortType;
    /**
     * Set by unload so that further unloads are ignored until a response, an error or the offline
     * path clears it.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);

    private final int defaultIcon = R.drawable.local_theme_icon;
    private Handler handler;
    private long requestStartTime = 0;
    /**
     * True once cached data has been shown and the network answer is still pending; that answer
     * then updates the tabs in place.
     */
    private boolean cacheLoaded = false;
    /**
     * Set while the no-network view is up; responses that arrive meanwhile are dropped so that
     * they do not replace it before a retry.
     */
    private boolean noNetwork = false;
    private boolean networkAvailable = true;
    /**
     * Result of the last comparison between the cached and the network lists, read when the tabs
     * finish head loading.
     */
    private boolean dataChanged = true;

    public static StickerPluginFragment newInstance(){
        return new StickerPluginFragment();
    }

    public StickerPluginFragment() {
        // Handler() with no looper binds to the thread running the constructor. Every message is
        // dropped once onDestroy has set destroyed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }

                switch (msg.what) {
                    case LOAD_FROM_CACHE:
                        loadFromCache();
                        break;
                    case LOAD_FROM_NET:
                        // Sent only after loadFromCache stored a cached list, so load() shows that
                        // list.
                        load();
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers for package changes; onDestroy removes the listener.
        KeyboardPackageManager.getInstance().addListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoreInitializer.init();

        // DebugLog.isDebug() picks 218 over 333; sortType 1 is applied to each list before
        // display.
        if (DebugLog.isDebug()) {
            this.categoryId = 218;
        } else {
            this.categoryId = 333;
        }

        this.sortType = 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Children are destroyed before super.onDestroy, which nulls contentContainer. Removing
        // handler messages stops any cache check or load from running afterwards.
        int count = contentContainer.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = contentContainer.getChildAt(i);
            if(child != null && child instanceof PageLifecycleView) {
                ((PageLifecycleView) child).destroyContent();
            }
        }

        KeyboardPackageManager.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    protected boolean hasCache() {
        return this.storeManager.isCached(cacheKey);
    }

    @Override
    protected void loadContent() {
        // A list already in memory is reused; otherwise it is read from the store manager under
        // cacheKey.
        if (hasCache()) {
            if (packageInfo == null) {
                packageInfo = this.storeManager.getResponse(cacheKey);
            }
            showContent();
        } else {
            showLoadingDelayed();
            fetchFromNetwork();
        }
    }

    @Override
    public void unload() {
        // getAndSet returns the previous value, so only the first unload while a request is
        // pending proceeds.
        if(requesting.getAndSet(true)) {
            return;
        }

        onDestroyView();
        // The views and the cache flag for cacheKey are cleared and loading is shown at once
        // before super.unload refetches.
        contentContainer.removeAllViews();

        this.storeManager.setCacheFlag(cacheKey, false);
        this.showLoadingImmediately();

        super.unload();
    }

    @Override
    protected void fetchFromNetwork() {
        // Offline: the cache check runs after 1 ms, networkAvailable false later keeps the tabs
        // disabled, and requesting is cleared because no response will come.
        if(!NetworkUtils.isNetworkAvailable(context)) {
            handler.sendEmptyMessageDelayed(LOAD_FROM_CACHE, 1L);
            networkAvailable = false;
            requesting.set(false);
        } else {
            networkAvailable = true;
            // With a ready cache it is shown at once, otherwise the cache check waits 5 s for the request
            long delay = storeManager.isReady(cacheKey) ? 1L : 5000L;
            // Example: with no ready cache the check waits 5000 ms, so a network answer within
            // that time cancels it and is shown directly; after that, loadFromCache decides what
            // is shown.
            handler.sendEmptyMessageDelayed(LOAD_FROM_CACHE, delay);

            requestStartTime = System.currentTimeMillis();
            this.storeManager.loadPageData(categoryId, pageNo, pageSize, new ThemeResponseListener<PluginPackageList>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requesting.getAndSet(false);
                    // Within 10 s of a shown cache, the tab callbacks are set to null so that no
                    // content swap follows.
                    if(cacheLoaded && (System.currentTimeMillis() - requestStartTime) <= 10000L) {
                        updateTabs(null);
                    }

                    long period = System.currentTimeMillis() - requestStartTime;
                    StatisticsReporter.report("sticker_req", 0, String.valueOf(period), error.getMessage(), BuyChannelManager.getInstance().hasBuyChannel() ? 1 : 0);
                    ThemeStatistic.sendStickerRequest(0);
                }

                @Override
                public void onResponse(PluginPackageList data) {
                    long period = System.currentTimeMillis() - requestStartTime;
                    StatisticsReporter.report("sticker_req", 1, String.valueOf(period), "-1", BuyChannelManager.getInstance().hasBuyChannel() ? 1 : 0);
                    requesting.getAndSet(false);
                    // Results after destruction, in the no-network state or later than 10 s are
                    // ignored.
                    if(destroyed || noNetwork || (period) > 10000L) {
                        return;
                    }
                    // Cached content already on screen is not rebuilt at once. The comparison is
                    // stored, and when the tabs finish head loading the page is rebuilt if the
                    // category ids changed; otherwise the tabs are only refreshed with the new
                    // list.
                    if (cacheLoaded) {
                        cacheLoaded = false;
                        dataChanged = isPackageListChanged(packageInfo, data);
                        packageInfo = data;
                        updateTabs(new HeadLoadingView.OnLoadFinishListener() {
                            @Override
                            public void onLoadFinish() {
                                if(dataChanged) {
                                    showContent();
                                } else {
                                    refreshTabs();
                                }
                            }
                        });
                    } else {
                        // No cache has been shown yet: the pending cache check is cancelled so
                        // that it cannot replace the network data shown here.
                        handler.removeMessages(LOAD_FROM_CACHE);
                        packageInfo = data;
                        showContent();
                    }

                    ThemeStatistic.sendStickerRequest(1);
                }
            }, 13);
        }

        // Image preloading runs on both the offline and the online path.
        new ImagePreloader().preload(context);
    }

    /**
     * With a ready cache, the response is read on the shared handler thread, and LOAD_FROM_NET
     * then returns to this fragment's handler, whose load() shows it. A null response ends the
     * chain without changing the view. Without a ready cache, a no-network view with a retry icon
     * replaces the content.
     */
    private void loadFromCache() {
        if (this.storeManager.isReady(cacheKey)) {
            ThreadManager.postToHandlerThread(new Runnable() {
                @Override
                public void run() {
                    PluginPackageList response = StickerPluginFragment.this.storeManager.getResponse(cacheKey);
                    if(response != null) {
                        cacheLoaded = true;
                        packageInfo = response;
                        handler.sendEmptyMessage(LOAD_FROM_NET);
                    }
                }
            });
        } else {
            noNetwork = true;

            View noNetView = LayoutInflater.from(context).inflate(R.layout.plugin_no_work_view, null);
            noNetView.findViewById(R.id.no_net_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry clears noNetwork first so that the next response is accepted.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        noNetwork = false;
                        showLoadingDelayed();
                        fetchFromNetwork();
                    } else {
                        Toast.makeText(context, R.string.help_no_net_tips, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            contentContainer.removeAllViews();
            contentContainer.addView(noNetView, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

            hideLoading();
        }
    }

    @Override
    protected void showContent() {
        // load() already checks isAdded, but the network path calls this method directly.
        if(!isAdded()) {
            return;
        }

        hideLoading();
        showPackage(packageInfo);
    }

    /**
     * Updates the existing TabViews in place with the current list rather than rebuilding the
     * page. The list gets the same column, row and sort settings as in showPackage before its
     * category is read.
     */
    @Override
    public void refreshTabs() {
        this.packageInfo.setColumnCount(11);
        this.packageInfo.setRowCount(13);
        this.packageInfo.setSortType(sortType);
        int categoryIndex = this.packageInfo.getMainCategoryId();
        PluginCategory category = this.packageInfo.getCategory(categoryIndex);

        if(contentContainer == null || contentContainer.getChildCount() == 0 || category == null) {
            return;
        }

        int count = contentContainer.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = contentContainer.getChildAt(i);

            if(child != null && child instanceof TabView) {
                TabView tabView = (TabView) child;
                tabView.setTabData(packageInfo, category);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // stateTrace may be null; pageState is set to 2 here and back to 0 in onStop.
        if(CoolKeyboard.stateTrace!=null){
            CoolKeyboard.stateTrace.pageState = 2;
        }

        if(contentContainer == null) {
            return;
        }

        int count = contentContainer.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = contentContainer.getChildAt(i);
            if(child != null && child instanceof PageLifecycleView) {
                ((PageLifecycleView) child).resumeContent();
            }
        }
    }

    /**
     * Hiding and showing run onPause and onResume, so showing the page again resumes its
     * PageLifecycleView children and sets pageState.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    private void showPackage(PluginPackageList packageInfo) {
        // The settings go on the field while the view is built from the parameter; showContent
        // passes the field, so both refer to the same list there.
        this.packageInfo.setColumnCount(11);
        this.packageInfo.setRowCount(13);
        this.packageInfo.setSortType(sortType);
        PluginCategory category = packageInfo.getCategory(packageInfo.getMainCategoryId());

        if(category != null) {
            PageLifecycleView packageView = PluginViewFactory.createPluginView
                    (LayoutInflater.from(context), category, packageInfo);

            if(packageView != null) {
                contentContainer.removeAllViews();
                View view = packageView.getView();
                contentContainer.addView(view, new TableLayout.LayoutParams(TableLayout.LayoutParams
                        .MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

                if(view != null && view instanceof TabView) {
                    TabView tabView = (TabView) view;
                    // Tabs are enabled only when the list was shown from cache and the network was
                    // reachable; a page shown from a network response has cacheLoaded false at
                    // that point.
                    tabView.setTabsEnabled(cacheLoaded && networkAvailable);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(CoolKeyboard.stateTrace!=null){
            CoolKeyboard.stateTrace.pageState = 0;
        }

        if(contentContainer == null) {
            return;
        }

        // Stopping pauses each PageLifecycleView child; onResume resumes them.
        int count = contentContainer.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = contentContainer.getChildAt(i);
            if(child != null && child instanceof PageLifecycleView) {
                ((PageLifecycleView) child).pauseContent();
            }
        }
    }

    @Override
    public void onThemeAdded(String packageName) {
        sendPackageBroadcast(packageName, true);
    }

    @Override
    public void onThemeRemoved(String packageName) {
        sendPackageBroadcast(packageName, false);
    }

    @Override
    public void onThemeRefreshed(String packageName) {
        sendPackageBroadcast(packageName, false);
    }

    /**
     * Empty names and packages that PluginZipValidator rejects with 1 send nothing. The broadcast
     * uses the app's package name as its category and marks additions true and removals or
     * refreshes false.
     */
    private void sendPackageBroadcast(String packageName, boolean isAdd) {
        if(TextUtils.isEmpty(packageName)) {
            return;
        }

        if(PluginZipValidator.isPluginPackage(1, packageName)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.STICKER_VIEW_RELOAD");
            intent.putExtra("intent_key_package_is_add", isAdd);
            intent.putExtra("intent_key_package_name", packageName);
            intent.addCategory(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Gives the base onDestroy this page's key so that the store manager caches it.
     */
    @Override
    protected String getCacheKey() {
        return cacheKey;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.play_home_content_frame;
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }
}
