/*
 * Lists the keyboard plugins installed on the device, merged with plugin details from the store
 * server, and marks those with a newer server version. requestPlugins starts two loads at once: a
 * package scan on the ThreadManager handler thread, and either a cached server response (if the
 * last server load was under seven days ago) or a fresh server request. Each load reports through
 * the handler, which sets pluginsLoaded or relies on onResponse and onErrorResponse setting
 * dataLoaded, and it binds the list only once both flags are true. Package add, remove and refresh
 * callbacks edit installedPackages and send the same message, so the list is rebuilt in place.
 */
package com.nordelor.keyboard.shop.sticker;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nordelor.keyboard.CoolKeyboard;
import com.nordelor.keyboard.common.util.ThreadManager;
import com.nordelor.keyboard.frame.KeyboardPackageManager;
import com.nordelor.keyboard.statistics.StatisticsReporter;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.storeplugin.adapter.AppInfoListAdapter;
import com.nordelor.keyboard.storeplugin.bean.AppInfoBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginInfoBean;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.lezhuan.luckykeyboard.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginLocalFragment extends BaseShopFragment implements AdapterView.OnItemClickListener,
        ThemeResponseListener<PluginPackageList> {
    private ListView listView;
    private View progressBarLayout;
    private AppInfoListAdapter adapter;
    private View rotateView;
    /**
     * Set by the handler once the installed-package scan has delivered; with dataLoaded it gates
     * every list bind.
     */
    private boolean pluginsLoaded;
    /**
     * Set by both onResponse and onErrorResponse, so a failed request still counts as loaded and
     * the list can show with local package data.
     */
    private boolean dataLoaded;

    /**
     * Holds the last server or cached response; onResponse compares against it to tell a cache hit
     * from a new load.
     */
    private PluginPackageList pageData;
    private StorePluginManager pluginManager;

    /**
     * Handler message codes; only msgCacheChecked has its own branch, the others fall through to
     * the both-loaded check.
     */
    private final int msgPluginsScanned = 1;
    private final int msgDataFetched = 2;
    private final int msgCacheChecked = 3;

    /**
     * 列表中显示的插件项
     */
    private List<PluginInfoBean> pluginItems = new ArrayList<PluginInfoBean>();
    /**
     * key,用于保存插件模块最后一次请求的时间.保证一周只请求一次
     */
    private final String lastRequestTimeKey = "pluing_request_last_time";
    /**
     * Formats the APK file's modification time shown as each item's update date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private View noContentView = null;
    /**
     * 服务器返回的插件信息
     */
    private List<StoreItemBean> pluginBeans;
    /**
     * 扫描出来已经安装的所有插件的包信息
     */
    private List<PackageInfo> installedPackages;

    @Override
    protected int getLayoutId() {
        return R.layout.plugin_local_page;
    }

    public static PluginLocalFragment newInstance() {
        PluginLocalFragment instance = new PluginLocalFragment();
        return instance;
    }

    public boolean isRefreshEnabled() {
        return false;
    }

    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must exist before the package listener is added, since a package event can
        // lead to bindListView touching listView.
        initViews();
        KeyboardPackageManager.getInstance().addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the status value is set here; the popup and tab calls below pass null to reset
        // those host controls for this page.
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.traceStatus = 9;
        }
        showFirstPopup(null, 0, null);
        showSecondPopup((int[]) null, (AdapterView.OnItemClickListener) null);
        showTabs(null, true, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (CoolKeyboard.stateTrace != null) {
            CoolKeyboard.stateTrace.traceStatus = 0;
        }
    }

    @Override
    public void onDestroy() {
        // Removing the listener and queued messages stops package events or late loads from
        // reaching a fragment that is being destroyed.
        KeyboardPackageManager.getInstance().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    protected boolean hasCachedData() {
        // Neither flag is ever reset, so after the first full load every later loadData rebinds
        // from memory instead of requesting again.
        return pluginsLoaded && dataLoaded;
    }

    @Override
    protected void initData() {
        loadData();
    }

    @Override
    protected void loadData() {
        if (hasCachedData()) {
            bindListView();
        } else {
            requestPlugins();
        }
    }

    @Override
    protected void loadContent() {
        if (!isAdded())
            return;
        bindListView();
    }

    @Override
    public void onPageReady() {
        host.setTitle(context.getResources().getString(R.string.play_home_tab_view_mine));
    }

    /**
     * Runs on the thread that created the fragment, so background results are applied to views
     * only here; it returns early once destroyed is set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (destroyed)
                return;

            if (msg.what == msgCacheChecked) {
                // arg1 is 1 when the background read found a cache with at least one category;
                // then the cached pageData is fed through onResponse as if it came from the
                // server.
                if (msg.arg1 == 1) {
                    onResponse(pageData);
                } else {
                    // No usable cache, so the server is asked with the same arguments that the
                    // cache key was built from.
                    pluginManager.loadPageData(100, 0, 2, PluginLocalFragment.this, 1);
                }
                return;
            }

            if (msg.what == msgPluginsScanned) {
                pluginsLoaded = true;
            }

            // Waits until both the scan and the server data have arrived; whichever message comes
            // second triggers the bind.
            if (!hasCachedData())
                return;

            // An empty scan shows the no-content view even when server data exists, since only
            // installed plugins are listed.
            if (installedPackages != null && installedPackages.size() > 0) {
                bindListView();
            } else {
                showEmptyState();
            }
        };
    };

    /**
     * 扫描已安装的插件, 并从缓存或服务器获取插件列表
     */
    protected void requestPlugins() {
        // The scan runs off the calling thread and posts msgPluginsScanned when installedPackages
        // is set.
        ThreadManager.postToHandlerThread(new Runnable() {
            public void run() {
                installedPackages = KeyboardPackageManager.getInstance().getPackagesByType("plugin");
                handler.sendEmptyMessage(msgPluginsScanned);
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long nowdate = System.currentTimeMillis();
        // Defaults to the current time when nothing is stored, so lastdate equals nowdate on a
        // first run and the server branch is taken.
        long lastdate = preferences.getLong(lastRequestTimeKey, nowdate);

        pluginManager = StorePluginManager.getInstance();
        pluginManager.init(context);
        // Example: a stored time three days ago is not expired, so the cache is read; one eight
        // days ago gives a difference above 604800000 ms and forces a server request.
        if (lastdate != nowdate && !isRequestExpired(lastdate)) {
            ThreadManager.postToHandlerThread(new Runnable() {
                public void run() {
                    PluginPackageList pluginObject = pluginManager
                            .getResponse(PluginKeyFactory.buildKey(100, 0, 2));
                    // A cached list with no categories is treated as no cache at all.
                    boolean hasCache = pluginObject != null && pluginObject.getCategoryCount() > 0;
                    if (hasCache) {
                        pageData = pluginObject;
                    }
                    if (handler != null) {
                        Message message = handler.obtainMessage(msgCacheChecked,
                                hasCache ? 1 : 0, 0);
                        handler.sendMessage(message);
                    }

                }

            });
        } else {
            pluginManager.loadPageData(100, 0, 2, this, 1);
        }
    }

    private void initViews() {
        listView = (ListView) containerView.findViewById(R.id.local_listview);

        // A blank footer adds bottom spacing; passing false as isSelectable keeps it from firing
        // item clicks.
        View footerview = new View(context);
        footerview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.plugin_list_item_padding_left)));
        listView.addFooterView(footerview, null, false);

        progressBarLayout = containerView.findViewById(R.id.progressBarLayout);
        // The empty-state and spinner views sit inside progressBarLayout, so hiding that layout
        // hides both.
        noContentView = progressBarLayout.findViewById(R.id.no_content_view);
        rotateView = progressBarLayout.findViewById(R.id.rotateView);
    }

    private void showEmptyState() {
        progressBarLayout.setVisibility(View.VISIBLE);
        rotateView.setVisibility(View.GONE);
        noContentView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        onPageReady();
    }

    private void bindListView() {
        if (listView != null) {
            if (listView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
            }
            progressBarLayout.setVisibility(View.GONE);
            // The list is rebuilt from scratch on each bind, and the same list object is handed to
            // the adapter.
            pluginItems.clear();
            buildPluginItems();
            // The adapter and click listener are created once; later binds only replace the
            // adapter's data.
            if (adapter == null) {
                adapter = new AppInfoListAdapter(context, pluginItems, listView);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.setData(pluginItems);
            }
            onPageReady();
        }
    }

    private void buildPluginItems() {
        if (installedPackages == null)
            return;
        if (installedPackages.size() < 0)
            return;
        // One item is added per non-null installed package, whether or not the server knows it.
        for (PackageInfo packageItem : installedPackages) {
            if (packageItem == null)
                continue;
            String packagename = packageItem.packageName;
            boolean hasFound = false;
            // Holds the merged result for this package; server fields are copied only on a
            // package-name match.
            PluginInfoBean serverItem = new PluginInfoBean();
            // pluginBeans must be non-null here. Both onResponse and onErrorResponse create it
            // before setting dataLoaded, and this runs only after dataLoaded is true.
            for (StoreItemBean storeBean : pluginBeans) {
                if (storeBean == null)
                    continue;
                AppInfoBean appInfo = storeBean.getAppInfo();
                if (appInfo == null)
                    continue;
                // The first store entry with the same package name wins; the loop breaks after it.
                if (TextUtils.equals(packagename, appInfo.getPackageName())) {
                    serverItem.packageName = appInfo.getPackageName();
                    serverItem.preview = appInfo.getPreview();
                    serverItem.shareContent = appInfo.getShareContent();
                    serverItem.title = appInfo.getName();
                    serverItem.downType = appInfo.getDownType();
                    serverItem.downUrl = appInfo.getDownUrl();
                    serverItem.mapId = appInfo.getMapId();

                    // The server version is parsed as an integer; a blank or non-numeric version
                    // string leaves the item without an update flag. The item is flagged for
                    // update only when the installed versionCode is strictly lower.
                    try {
                        if (packageItem.versionCode < Integer.valueOf(appInfo.getVersionNumber())) {
                            serverItem.hasUpdate = true;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    hasFound = true;
                    break;
                }
            }
            pluginItems.add(serverItem);
            // The update date comes from the installed APK file's last-modified time, not from
            // server data.
            File file = new File(packageItem.applicationInfo.sourceDir);
            serverItem.updateDate = dateFormat.format(new Date(file.lastModified()));
            // Packages unknown to the server get their package name and a title from the device
            // label.
            if (!hasFound) {
                fillFromPackage(serverItem, packageItem);
            }
            // A fallback share text is set whenever none came from the server, including for all
            // unmatched packages.
            if (TextUtils.isEmpty(serverItem.shareContent)) {
                serverItem.shareContent = getString(R.string.plugin_no_net_share_content);
            }
        }

    }

    /**
     * 从手机中拿已安装包的信息填充插件项
     */
    private void fillFromPackage(PluginInfoBean theme, PackageInfo packageItem) {
        if (theme == null || packageItem == null || packageItem.applicationInfo == null)
            return;
        theme.packageName = packageItem.applicationInfo.packageName;
        PackageManager pm = context.getPackageManager();
        // loadLabel returns a CharSequence; the cast assumes the label is a String.
        String title = (String) packageItem.applicationInfo.loadLabel(pm);
        theme.title = title;
    }

    @Override
    public void onPackageAdded(String packagename) {
        // Only packages with the plugin prefix or the handwriting package are treated as plugins;
        // other installs are ignored.
        if ((packagename != null && packagename.startsWith("com.nordelor.keyboard.plugin."))
                || TextUtils.equals(packagename, "com.nordelor.keyboard.handwrite.zh")) {// 是插件的包

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                // If the package cannot be looked up, nothing is added and no message is sent.
                packageInfo = packageManager.getPackageInfo(packagename, 0);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (installedPackages == null) {
                installedPackages = new ArrayList<PackageInfo>();
            }
            // Appends without a duplicate check, then lets the handler rebuild the list if both
            // loads are done.
            installedPackages.add(packageInfo);
            handler.sendEmptyMessage(msgPluginsScanned);

        }
    }

    @Override
    public void onThemeRemoved(String packagename) {
        if ((packagename != null && packagename.startsWith("com.nordelor.keyboard.plugin."))
                || TextUtils.equals(packagename, "com.nordelor.keyboard.handwrite.zh")) {
            if (installedPackages == null)
                return;
            for (PackageInfo info : installedPackages) {
                if (info == null)
                    continue;
                if (TextUtils.equals(packagename, info.packageName)) {
                    // The loop breaks right after removing, so the iterator is not advanced over
                    // the changed list.
                    installedPackages.remove(info);
                    break;
                }
            }
            handler.sendEmptyMessage(msgPluginsScanned);
        }

    }

    @Override
    public void onThemeRefreshed(String packagename) {
        if ((packagename != null && packagename.startsWith("com.nordelor.keyboard.plugin."))
                || TextUtils.equals(packagename, "com.nordelor.keyboard.handwrite.zh")) {
            // Unlike requestPlugins, this rescan runs on the calling thread and replaces the whole
            // list.
            installedPackages = KeyboardPackageManager.getInstance().getPackagesByType("plugin");
            handler.sendEmptyMessage(msgPluginsScanned);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PluginInfoBean theme = (PluginInfoBean) parent.getItemAtPosition(position);
        if (theme == null)
            return;

        // Only items flagged for update respond to clicks, opening the store with the server's
        // download type and URL.
        if (theme.hasUpdate) {
            StorePluginManager.openStore(context, theme.downType, theme.downUrl);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error still marks the data as loaded, with an empty store list, so installed plugins
        // show with local titles only.
        dataLoaded = true;
        if (pluginBeans == null) {
            pluginBeans = new ArrayList<StoreItemBean>();
        }
        handler.sendEmptyMessage(msgDataFetched);
    }

    @Override
    public void onResponse(PluginPackageList pluginObject) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Saves the time of this load, which starts a new seven-day window before the server is
        // asked again. A cache hit arrives with pageData already set to this object and is skipped.
        if (pluginObject == null || pluginObject != pageData) {
            preferences.edit().putLong(lastRequestTimeKey, System.currentTimeMillis()).commit();
        }

        // pageData is replaced even when null, so the next comparison uses this response.
        pageData = pluginObject;
        if (pluginBeans == null) {
            pluginBeans = new ArrayList<StoreItemBean>();
        }
        // With no categories nothing is added, but dataLoaded is still set below so the list can
        // show.
        if (pageData == null || pageData.getCategoryCount() <= 0) {

        } else {
            Set<Map.Entry<Integer, PluginCategory>> entrySet = pageData.getCategoryEntries();
            if (entrySet.size() > 0) {
                Iterator<Map.Entry<Integer, PluginCategory>> iterator = entrySet.iterator();
                while (iterator != null && iterator.hasNext()) {
                    Map.Entry<Integer, PluginCategory> entry = iterator.next();
                    if (entry == null)
                        continue;
                    PluginCategory category = entry.getValue();
                    if (category == null)
                        continue;
                    // Only categories of type 2 contribute items; their entries are appended to
                    // pluginBeans.
                    if (category.getType() == 2) {
                        if (category.getItemCount() > 0) {
                            List<StoreItemBean> beans = category.getItems();
                            pluginBeans.addAll(beans);
                        }
                    }

                }
            }

        }

        // Setting the flag before sending the message lets the handler's both-loaded check pass if
        // the scan is already done.
        dataLoaded = true;
        handler.sendEmptyMessage(msgDataFetched);
    }

    @Override
    public boolean onBackPressed() {
        StatisticsReporter.reportEvent("back_icon", "-1", "29");
        return super.onBackPressed();
    }

    /**
     * Takes a time in milliseconds and reports whether more than 604800000 ms (seven days) have
     * passed since then.
     */
    public static boolean isRequestExpired(long dateLong) {
        Date nowDate = new Date();
        long datelong = nowDate.getTime();
        return datelong - dateLong > 604800000;
    }
}
