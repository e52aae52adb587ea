/*
 * Shows the online sticker store: a page of sticker plugin packages is fetched for one category
 * and shown as a tab view built for its main category. When nothing is cached, a network request
 * races timer message 1. If the timer fires first, the cached response is read on a handler thread
 * and shown through message 2, or a no-network view with a retry button appears. A network
 * response that arrives after cached data was shown replaces it and either rebuilds or refreshes
 * the tabs. Resume, pause and destroy are forwarded to PageLifecycleView children, and sticker
 * package changes are re-broadcast as a reload intent.
 */
package com.nordelor.keyboard.shop.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.base.buychannel.BuyChannelManager;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.debug.trace.KeyboardConfig;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.frame.zip.validation.PluginZipValidator;
import com.nordelor.keyboard.statistic.ThemeStatistic;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.store.util.StoreInitializer;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.imageload.ImagePreloader;
import com.nordelor.keyboard.storeplugin.view.HeadLoadingView;
import com.nordelor.keyboard.storeplugin.view.PageLifecycleView;
import com.nordelor.keyboard.storeplugin.view.PluginTitleBar;
import com.nordelor.keyboard.storeplugin.view.PluginViewFactory;
import com.nordelor.keyboard.storeplugin.view.TabView;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class StickerShopFragment extends BaseShopFragment implements AdapterView.OnItemClickListener, PluginTitleBar.ActionListener {

    /**
     * Used both as the tab icon passed in onResume and as the view id recognised in onClick.
     */
    private final int localThemeIconId = R.drawable.local_theme_icon;
    private int category = 333;
    private int tabPosition;
    private int pageIndex = 1;
    private int pageSize = 1;
    /**
     * Built during construction from the initial values (333, 1, 1), before onCreate can switch
     * category to 218. The key therefore stays the same in both builds, while requests use the
     * current category.
     */
    private String cacheKey = PluginKeyFactory.buildKey(category, pageIndex, pageSize);

    private PluginPackageList stickerBean;

    /**
     * release uses this as a one-shot guard, and each network response or error clears it again.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * True once a cached response has been shown by the timer fallback. The next network response
     * then compares its data and updates the tabs instead of just replacing the content.
     */
    private boolean fromCache = false;
    /**
     * Set while the no-network view is shown, and any response arriving meanwhile is ignored. The
     * retry button clears it.
     */
    private boolean noNetwork = false;
    /**
     * Recorded on each loadData. Tabs are enabled only while cached data is shown and the network
     * was up.
     */
    private boolean networkAvailable = true;
    /**
     * Used both for the request-duration statistics and for the 10-second cutoff on responses.
     */
    private long requestStartTime = 0;
    /**
     * Decides whether a fresh response rebuilds the page with showContent or only refreshes the
     * existing tabs.
     */
    private boolean dataChanged = true;

    // 1: 请求未及时返回时加载缓存或显示无网络页面; 2: 缓存数据已读取
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // onDestroy also clears every pending message, so this check covers one that is
            // already being dispatched.
            if(destroyed){
                return;
            }
            switch (msg.what){
                case 1:
                    loadCacheOrShowEmpty();
                    break;
                case 2:
                    reload();
                    break;
                default:
                    break;
            }
        }
    };

    public StickerShopFragment() {
    }


    public static BaseShopFragment create() {
        return new StickerShopFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KeyboardPackageManager.getInstance().addListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreInitializer.init();
        if (DebugLog.isDebug()) { //调试环境
            category = 218;
        } else {
            category = 333;
        }
        tabPosition = 1;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Child pages are destroyed before pending timer messages are dropped, so no fallback
        // fires against a torn-down container.
        int childCount = containerView.getChildCount();
        for(int i=0; i < childCount;i++) {
            View view = containerView.getChildAt(i);
            if(view != null && (view instanceof PageLifecycleView)) {
                ((PageLifecycleView) view).destroyContent();
            }
        }

        KeyboardPackageManager.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected String getPageKey() {
        return cacheKey;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.play_home_content_frame;
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        loadContent();
    }

    @Override
    protected boolean hasCachedData() {
        return  storeManager.isCached(cacheKey);
    }

    @Override
    protected void loadContent() {
        // Cached data is shown at once, with the response read from storeManager only if none is
        // held yet. Otherwise a loading view appears and the network request starts.
        if (hasCachedData()) {
            if(stickerBean == null) {
                stickerBean = storeManager.getResponse(cacheKey);
            }
            showContent();
        } else {
            showLoading();
            loadData();
        }
    }

    @Override
    public void release() {
        // getAndSet returns the previous value. A second call made before any response clears the
        // flag therefore does nothing.
        if(loading.getAndSet(true)) {
            return;
        }
        onDestroyView();
        containerView.removeAllViews();
        storeManager.setCacheFlag(cacheKey, false);
        hideLoading();
        super.release();
    }

    @Override
    protected void loadData() {
        // With no network the fallback fires after 1 ms, going straight to the cache or the
        // no-network view.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            handler.sendEmptyMessageDelayed(1, 1);
            networkAvailable = false;
        }else{
            networkAvailable = true;
            // When storeManager already holds a response, the fallback runs after 1 ms so the
            // cache appears almost immediately while the request continues. Otherwise the network
            // gets 5000 ms before the fallback is tried.
            int delay = storeManager.isReady(cacheKey)?1:5000;
            handler.sendEmptyMessageDelayed(1, delay);
            requestStartTime = System.currentTimeMillis();
            storeManager.loadPageData(category, pageIndex, pageSize, new ThemeResponseListener<PluginPackageList>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.getAndSet(false);
                    // If cached data is shown and the error comes within 10 seconds, the tabs are
                    // updated without a completion listener.
                    if(fromCache && ((System.currentTimeMillis() - requestStartTime) <= 10000)) {
                        updateTabs(null);
                    }
                    StatisticsReporter.uploadRequestResult("sticker_req", 0, String.valueOf(System.currentTimeMillis() - requestStartTime),error.getMessage(),(BuyChannelManager.getInstance().hasBuyChannel()?1:0));
                    ThemeStatistic.sendStickerRequest(0);
                }

                @Override
                public void onResponse(PluginPackageList response) {
                    long duration = System.currentTimeMillis() - requestStartTime;
                    // The result is reported before the checks below, so discarded responses are
                    // still counted.
                    StatisticsReporter.uploadRequestResult("sticker_req", 1, String.valueOf(duration),"-1",(BuyChannelManager.getInstance().hasBuyChannel()?1:0));
                    if(destroyed || noNetwork) {
                        return;
                    }
                    // A response slower than 10 seconds is dropped. For example, one arriving at
                    // 12000 ms is ignored because the fallback already ran at 5000 ms.
                    if(duration > 10000){
                        return;
                    }

                    loading.getAndSet(false);
                    if (fromCache) {
                        fromCache = false;
                        // The cache was already shown, so the new data is compared with it. When
                        // the tab update finishes, changed data rebuilds the page and unchanged
                        // data only refreshes the tabs.
                        dataChanged = isThemeChanged(stickerBean,response);
                        stickerBean = response;
                        updateTabs(new HeadLoadingView.OnLoadFinishListener() {
                            @Override
                            public void onLoadFinish() {
                                if(dataChanged) {
                                    showContent();
                                }else{
                                    refreshTabs();
                                }
                            }
                        });
                    } else {
                        // No cached data was shown, so the pending fallback is cancelled to stop
                        // it replacing this content.
                        handler.removeMessages(1);
                        stickerBean = response;
                        showContent();
                    }
                    ThemeStatistic.sendStickerRequest(1);
                }
            },  13);
        }

        // Image preloading starts in both branches, whether or not a request was sent.
        new ImagePreloader().preload(context);
    }

    private void loadCacheOrShowEmpty() {
        // The cached response is read on the handler thread, and message 2 then reloads on the
        // main thread. If storeManager returns null, nothing changes and the loading view stays.
        if (storeManager.isReady(cacheKey)) {
            ThreadManager.postToHandlerThread(new Runnable() {
                @Override
                public void run() {
                    PluginPackageList cachePluginPackageList = storeManager.getResponse(cacheKey);
                    if (cachePluginPackageList != null) {
                        fromCache = true;
                        stickerBean = cachePluginPackageList;
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        } else {
            noNetwork = true;
            View noNetView = LayoutInflater.from(context).inflate(R.layout.plugin_no_work_view, null);
            noNetView.findViewById(R.id.no_net_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Network availability is rechecked, and noNetwork is cleared before reloading
                    // so that the new response is not ignored.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        noNetwork = false;
                        showLoading();
                        loadData();
                    } else {
                        Toast.makeText(context, R.string.help_no_net_tips, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            containerView.removeAllViews();
            containerView.addView(noNetView, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
            notifyPageShown();
        }
    }

    protected void showContent() {

        // Returns early because the handler or a response can call this after the fragment is
        // detached.
        if(!isAdded()) {
            return;
        }

        notifyPageShown();
        showStickerTabs(stickerBean);
    }

    /**
     * Pushes the current data into existing TabView children without rebuilding them. Nothing
     * happens if the container is empty or the main category is missing.
     */
    public void refreshTabs() {
        stickerBean.setStatisticEntrance(11);
        stickerBean.setStatisticTab(13);
        stickerBean.setTabPosition(tabPosition);
        int sub_category = stickerBean.getMainCategoryId();
        final PluginCategory category = stickerBean.getCategory(sub_category);
        if(containerView == null || containerView.getChildCount() == 0 || category == null) {
            return;
        }

        int c = containerView.getChildCount();
        for(int i=0; i < c; i++) {
            View v = containerView.getChildAt(i);
            if(v != null && v instanceof TabView) {
                ((TabView)v).setTabData(stickerBean, category);
            }
        }

    }

    @Override
    public void onPageReady() {
        host.setTitle(context.getResources().getString(R.string.L2_StickerSetting_Main).toUpperCase());
        PluginTitleBar mTitleBar = host.getTitleBar();
        mTitleBar.setActionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardConfig stateTrace = CoolKeyboard.stateTrace;
        if (stateTrace != null) {
            // Set to 2 while this page is resumed and back to 0 in onStop.
            CoolKeyboard.stateTrace.shopPageState = 2;
        }
        showFirstPopup(tabIds, 2, this);
        showSecondPopup(null, this);
        // The local-stickers icon is shown as a tab, and onClick recognises it by its id.
        showTabs(new int[]{localThemeIconId}, true, this);
        if(containerView == null) {
            return;
        }

        int childCount = containerView.getChildCount();
        for(int i=0; i < childCount;i++) {
            View view = containerView.getChildAt(i);
            if(view != null && (view instanceof PageLifecycleView)) {
                ((PageLifecycleView) view).resumeContent();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing the fragment are mapped onto pause and resume, so child pages pause
        // and resume with it.
        if(hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    private void showStickerTabs(PluginPackageList result) {

        // The statistics and tab settings go onto stickerBean while the category is read from
        // result; callers pass stickerBean. If the category is missing, the container keeps its
        // current views.
        stickerBean.setStatisticEntrance(11);
        stickerBean.setStatisticTab(13);
        stickerBean.setTabPosition(tabPosition);

        int sub_category = result.getMainCategoryId();
        final PluginCategory category = result.getCategory(sub_category);
        if(category == null)  {
            return;
        }

        final PageLifecycleView tabView = PluginViewFactory.createPluginView(LayoutInflater.from(context), category, result);
        if(tabView != null){
            containerView.removeAllViews();
            View view = tabView.getView();
            containerView.addView(view, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
            if(view != null && (view instanceof TabView)) {
                ((TabView)view).setTabsEnabled(fromCache && networkAvailable);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if(CoolKeyboard.stateTrace != null){
            CoolKeyboard.stateTrace.shopPageState = 0;
        }

        if(containerView == null) {
            return;
        }

        int childCount = containerView.getChildCount();
        for(int i=0; i < childCount;i++) {
            View view = containerView.getChildAt(i);
            if(view != null && (view instanceof PageLifecycleView)) {
                ((PageLifecycleView) view).pauseContent();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(destroyed) {
            return;
        }
        // Menu entries are identified by a view id equal to a string resource id. Each entry
        // navigates and reports a click, and the popup is dismissed whether or not an id matched.
        int viewId = view.getId();
        if (viewId == R.string.L2_ThemeSetting_Main) {
            navigator.showMainPage();
            StatisticsReporter.uploadClick("title_icon_theme", "37");
        } else if (viewId == R.string.plugin_main) {
            navigator.showFilteredList(0);
            StatisticsReporter.uploadClick("title_icon_plug", "37");
        } else if (viewId == R.string.L2_FontSetting_Main) {
            navigator.showPageTwo();
            StatisticsReporter.uploadClick("title_icon_font", "37");
        } else if (viewId == R.string.keytone_main) {
            navigator.showPageFive();
            StatisticsReporter.uploadClick("title_icon_key", "37");
        } else if (viewId == R.string.L3_CustomTheme_Main) {
            navigator.showBackgroundPage(true);
            StatisticsReporter.uploadClick("title_icon_background", "37");
        }
        firstPopup.dismiss();
    }

    @Override
    public void onMenuClick() {
    }

    @Override
    public void onTitleClick(int position) {
        // The menu is shown only when both the host and the popup exist, but the click is reported
        // in every case.
        if (host != null && firstPopup != null) {
            firstPopup.showMenu(position, host.getTitleBar());
        }
        StatisticsReporter.uploadClick("title_icon", "37");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the local-stickers icon is handled here, and every other view goes to the base
        // class.
        if(id == localThemeIconId) {
            navigator.showPageNineWith(false);
            StatisticsReporter.uploadClick("sticker_local_icon", "37");
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onPackageAdded(String pkg) {
        sendStickerReloadBroadcast(pkg, true);
    }

    @Override
    public void onThemeRemoved(String pkg) {
        sendStickerReloadBroadcast(pkg, false);
    }


    @Override
    public void onThemeRefreshed(String pkg) {
        sendStickerReloadBroadcast(pkg, false);
    }

    private void sendStickerReloadBroadcast(String pkgLocation, boolean isAdd) {
        // An empty location is ignored. Only packages that PluginZipValidator accepts as kind 1
        // are broadcast, with the app's package name as the intent category.
        if(TextUtils.isEmpty(pkgLocation)) {
            return;
        }
        if(PluginZipValidator.isPluginPackage(1, pkgLocation)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.STICKER_VIEW_RELOAD");
            intent.putExtra("intent_key_package_is_add", isAdd);
            intent.putExtra("intent_key_package_name", pkgLocation);
            intent.addCategory(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
