/*
 * Supplies the GIF keyboard with its data: the home category list, paged GIF lists, the recent-use
 * list and single GIF or video files on disk. A lazily built singleton holds two collaborators.
 * StorePluginManager serves category data, and a GifRequestManager, backed by its own started
 * Volley queue, serves list pages and downloads. Home and page loads compare a saved timestamp in
 * seconds against one day and check connectivity; fresh or offline data comes from caches,
 * otherwise from the network. Page cache entries are keyed by md5Key of the final request URL, the
 * same key the request manager stores responses under. File lookups either test for a hashed mp4
 * name in the GIF directory or query Glide's disk cache off the main thread and copy a hit to a
 * .gif file.
 */
package com.nordelor.keyboard.gif.datamanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.gif.GlideHelper;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.StorePluginManager;
import com.nordelor.keyboard.ui.facekeyboard.PanelServer;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;
import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.data.ThemeResponseListener;
import com.nordelor.keyboard.ui.frame.DebugLog;
import com.lezhuan.luckykeyboard.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GifDataManager {

    /**
     * Volatile so the double-checked test in getInstance never sees a partly built instance.
     */
    private volatile static GifDataManager instance;


    //GIF列表请求管理类
    private GifRequestManager manager;

    /**
     * Set only at the end of init, after the request manager exists, so a repeated init call
     * returns early.
     */
    private boolean initialized = false;

    private boolean refreshing = false;

    private Context context;

    /**
     * Starts at 335; init replaces it with 215 in debug builds before any load uses it.
     */
    private int categoryId = 335;
    private int pageSize = 1;
    private int sortOrder = 1;

    /**
     * Computed by the field initializer, which runs before the constructor calls init; it names
     * both the StorePlugin cache entry and the cache flag for the home category.
     */
    private String categoryKey = PluginKeyFactory.buildKey(categoryId, pageSize, sortOrder);

    private StorePluginManager dataCache;


    private GifDataManager() {
        init();
    }

    /**
     * 单例
     *
     * @return
     */
    public static GifDataManager getInstance() {
        // Double-checked lock: the unsynchronized test skips locking once the instance exists, and
        // the second test inside the lock stops two threads from both constructing it.
        if (instance == null) {
            synchronized (StorePluginManager.class) {
                if (instance == null) {
                    instance = new GifDataManager();
                }
            }
        }
        return instance;
    }

    private void init() {
        if (initialized) {
            return;
        }

        // Debug builds read a different category id than release builds.
        if (DebugLog.isDebug()) {
            categoryId = 215;
        } else {
            categoryId = 335;
        }

        dataCache = StorePluginManager.getInstance();
        context = CoolKeyboardApplication.getAppContext();
        // The StorePlugin manager is initialised with the application context before any category
        // lookup.
        dataCache.init(context);
        // Passing null lets createRequestQueue choose the HTTP stack.
        RequestQueue queue = createRequestQueue(context, null);
        manager = new GifRequestManager(context, queue);
        initialized = true;
    }

    public void loadGifs(String requestUrl, GifDataListener<ArrayList<GifItem>> listener, boolean isFirst, boolean isPagination, int page) {
        manager.loadGifs(requestUrl, listener, isFirst, isPagination, page);
    }

    /**
     * 首页数据一天更新一次，未过期或没有网络时优先使用本地缓存
     * @param listener
     * @param page
     */
    public void loadHomeGifs(final StoreDataListener<ArrayList<GifClassifyBean>> listener, final int page) {
        // Timestamp in seconds, saved only after a successful network load; the default 0 makes
        // the difference huge, so a first run never counts as fresh.
        long update_time = PreferenceHelper.getLongPref(context, "home-time", 0l);
        long currentTime = System.currentTimeMillis() / 1000;
        // True while the saved data is less than a day old, e.g. saved 1000 s ago gives 1000 <
        // 86400, so the caches are tried first.
        boolean isExpired = (currentTime - update_time) < 86400L;
        boolean noNet = !NetworkUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext());

        //1. 本地服务器数据时间未过期（24小时刷新一次）
        //2. 本地服务器数据时间已过期，但是没网络状态
        //此时用户可以从本地缓存拿到数据
        //3. 其他情况，都是fetch一份全局的
        if (isExpired || noNet) {
            //如果是缓存有的话那么直接从缓存拿
            if (manager.hasCachedList()) {
                if (listener != null) {
                    listener.onStoreListLoaded(manager.getCachedList(), true, page);
                }
                return;
            }

            // Second source, used when the request manager holds no list: the StorePlugin copy of
            // this category, converted item by item and then stored in the manager's cache so the
            // next call takes the first branch.
            List<StoreItemBean> dataList = null;

            //从StorePlugin的缓存中读取该分类的数据
            PluginCategory pluginCategory = dataCache.getAppInfoList(categoryKey);
            if (pluginCategory != null) {
                dataList = pluginCategory.getItems();
            }

            //本地有数据
            if (dataList != null && !dataList.isEmpty()) {
                ArrayList<StoreItemBean> data = new ArrayList<>(dataList);
                // The category flag is set to true just before a network fetch and cleared once
                // data is in hand, here from the local copy.
                dataCache.setCacheFlag(categoryKey, false);

                ArrayList<GifClassifyBean> classifyBeans = new ArrayList<>();
                for (StoreItemBean storeItemBean : data) {
                    classifyBeans.add(storeItemBean.toGifClassify());
                }

                // Filtering in place removes entries without a URL or with id 0 before the list is
                // cached or shown.
                filterValidGifs(classifyBeans);

                //从StorePlugin取得的数据是有单独的缓存的，和manager管理的缓存在分开
                //这边获取到数据时也保存一份到新的缓存里
                manager.saveCachedList(classifyBeans);

                // The second listener argument is true for data served from a cache and false for
                // network data.
                if (listener != null) {
                    //获取了本地缓存后返回去显示
                    listener.onStoreListLoaded(classifyBeans, true, page);
                }
                return;
            }
        }

        //本地没有该分类下的数据，那么就直接调用接口拿数据
        dataCache.setCacheFlag(categoryKey, true);

        // Reached when the data is stale with a network, or when neither cache has items; the
        // results go to the manager's cache and reset the one-day timer.
        dataCache.loadPageData(categoryId, pageSize, sortOrder, new ThemeResponseListener<PluginPackageList>() {
            @Override
            public void onResponse(PluginPackageList response) {
                // A null response reaches the listener with neither a success nor an error.
                if (response != null) {

                    ArrayList<GifClassifyBean> data = parseHomeGifs(response);
                    // An empty parse result is reported as an error carrying the no-data message,
                    // and no timestamp is saved.
                    if (!data.isEmpty()) {
                        filterValidGifs(data);
                        manager.saveCachedList(data);
                        dataCache.setCacheFlag(categoryKey, false);
                        //保存此次请求的时间
                        long home_time = System.currentTimeMillis() / 1000;
                        PreferenceHelper.putLongPref(context, "home-time", home_time);
                        if (listener != null) {
                            listener.onStoreListLoaded(data, false, page);
                        }
                    } else {
                        if (listener != null) {
                            listener.onStoreLoadError(new VolleyError(CoolKeyboardApplication.getAppContext().getString(R.string.facekeyboard_no_gifdatas)), page);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onStoreLoadError(error, page);
                }
            }
        }, 0);
    }

    private ArrayList<GifClassifyBean> parseHomeGifs(PluginPackageList response) {
        ArrayList<GifClassifyBean> classifyBeans = new ArrayList<>();
        // Only the items of the response's main category are converted; any other categories in
        // the response are ignored.
        PluginCategory pluginCategory = response.getCategory(response.getMainCategoryId());
        if (pluginCategory != null) {
            List<StoreItemBean> items = pluginCategory.getItems();
            for (StoreItemBean itemBean : items) {
                classifyBeans.add(itemBean.toGifClassify());
            }
        }
        return classifyBeans;
    }


    public void loadPage(String requestUrl, GifDataListener<ArrayList<GifItem>> listener, int page) {
        //上次请求的时间
        long page_time = PreferenceHelper.getLongPref(context, "page-time", 0l);
        long currentTime = System.currentTimeMillis() / 1000;
        // Same one-day freshness test as loadHomeGifs, using the separate page timestamp that
        // GifResponseParser saves.
        boolean isExpired = (currentTime - page_time) < 86400L;

        boolean noNet = !NetworkUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext());
        // Fresh or offline passes isFirst and isPagination as true, allowing both cache checks;
        // otherwise both are false, so loadPageWithCache and GifRequestManager.loadGifs skip their
        // caches and go to the network.
        if (isExpired || noNet) {
            //时间未过期(1天过期一次)或没有网络
            loadPageWithCache(requestUrl, listener, true, true, page);
        } else {
            loadPageWithCache(requestUrl, listener, false, false, page);
        }
    }

    public void loadPageWithCache(String requestUrl, GifDataListener<ArrayList<GifItem>> listener, boolean isFirst, boolean isPagination, int page) {
        // An empty URL returns without calling the listener.
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        String url = requestUrl;
        //这个是过滤GIF接口的,“获取推荐”接口不用
        if (!TextUtils.equals(requestUrl, PanelServer.resolve(context, "http://api.giphy.com/v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY&limit=52"))) {
            // Every URL except the resolved trending URL gets the suffix from GifConfig; the cache
            // key below is hashed from the suffixed URL, so both lookups and saved responses use
            // the same string.
            url = new StringBuffer(requestUrl).append(GifConfig.getQuerySuffix(requestUrl)).toString();
        }
        // The cache is only consulted on first loads; the key is md5Key(url), the same key
        // GifRequestManager.loadGifs saves the response under.
        if (isFirst && manager.isCached(md5Key(url))) {
            GifList savePage = manager.getCachedData(md5Key(url));
            ArrayList<GifItem> data = null;
            if (savePage != null) {
                data = savePage.getItems();
            }
            // A cached entry without items returns silently rather than falling through to the
            // network.
            if (listener != null && data != null) {
                listener.onGifListLoaded(data, true, page);
            }
            return;
        }
        loadGifs(url, listener, isFirst, isPagination, page);
    }

    /**
     * 添加最近使用的表情项
     *
     * @param data
     * @param url
     * @param fileName
     */
    public static void addRecentItem(ArrayList<GifItem> data, String url, String fileName) {
        // Empty URLs and the literal string "null" leave the list unchanged.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return;
        }
        ArrayList<GifItem> newData = new ArrayList<>();
        GifItem newItem = new GifItem();
        // Items are matched by the second-to-last URL path segment, not by the full URL.
        String id = extractId(url);
        newItem.setUrl(url);
        newItem.setFileName(fileName);
        newData.add(newItem);
        // The new item goes first and older items follow in their order, skipping any with the
        // same id; e.g. 60 old items with distinct ids stop after 51 are copied, giving 52.
        for (GifItem item : data) {
            //跳过与新项id相同的旧项
            String oldId = extractId(item.getUrl());
            if (!TextUtils.equals(id, oldId)) {
                newData.add(item);
            }
            if (newData.size() == 52) {
                break;
            }
        }
        // The caller's list is replaced in place, so references to it see the new order.
        data.clear();
        data.addAll(newData);
    }

    /**
     * 筛选出url和id都不为空的数据
     *
     * @param data
     */
    private void filterValidGifs(ArrayList<GifClassifyBean> data) {
        if (data != null) {
            ArrayList<GifClassifyBean> newData = new ArrayList<>();
            for (GifClassifyBean item : data) {
                //url和id都不为空的
                if (item.getUrl() != null && !TextUtils.isEmpty(item.getUrl()) && item.getId() != 0) {
                    newData.add(item);
                }
            }
            data.clear();
            data.addAll(newData);
        }
    }

    /**
     * Creates a {@link RequestQueue} without a cache and with two network threads, and starts it.
     *
     * @param context A {@link Context} used for the user agent.
     * @param stack   An {@link HttpStack} to use for the network, or null for default.
     * @return A started {@link RequestQueue} instance.
     */
    @SuppressLint("NewApi")
    private RequestQueue createRequestQueue(Context context, HttpStack stack) {
        // The user agent is only used by the HttpClientStack branch; HurlStack is built without
        // it.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            // API level 9 and up use HurlStack; older levels fall back to AndroidHttpClient.
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        BasicNetwork network = new BasicNetwork(stack);

        // Two network dispatcher threads, and NoCache means Volley keeps no HTTP cache; responses
        // are cached only through GifPageStore.
        RequestQueue queue = new RequestQueue(new NoCache(), network, 2);
        queue.start();

        return queue;
    }

    public GifList getRecentList() {
        GifList newList = new GifList();
        ArrayList<GifItem> newItems = newList.getItems();
        GifList savePage = manager.getRecentGifs();
        // Items are copied last to first; addRecent appends new items at the end, so the returned
        // list shows the most recent first. With nothing stored, an empty GifList is returned.
        if (savePage != null && savePage.getItems().size() > 0) {
            for (int i = savePage.getItems().size() - 1; i > -1; i--) {

                GifItem item = savePage.getItems().get(i);
                String url = item.getUrl();
                newItems.add(savePage.getItems().get(i));
            }
            newList.setItems(newItems);
        }
        return newList;
    }

    public void addRecent(GifItem item) {
        manager.addRecent(item);
    }

    public static String extractId(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String[] split = url.split("/");
                // Returns the second-to-last segment, e.g. "a/b/123/f.gif" splits into a, b, 123,
                // f.gif and yields "123".
                String id = split[split.length - 2];
                return id;
            } else {
                return "";
            }
        } catch (Exception e) {
            // A URL with no slash splits into one element, so index -1 throws and the URL itself
            // is returned as the id.
            return url;
        }
    }

    public void clearCache() {
        manager.clearCache();
    }


    public void requestUrl(final String key, final int type, final String url, final DownloadCallback<String> downloadCallback) {
        // An empty URL reports an error and returns without looking up the file or sending a
        // request.
        if (TextUtils.isEmpty(url)) {
            if (downloadCallback != null) {
                // An empty URL reports an error and returns, so no file lookup or download
                // happens.
                downloadCallback.onError("url地址为空");
            }
            return;
        }
        // Looks for an existing file named hashKey(key, 2), that is the key's hash plus ".mp4", in
        // the GIF directory. The type argument is not used for this lookup; it is only passed on
        // to the download.
        loadGifFile(key, 2, new FileCallback() {

            @Override
            public void onSuccess(String gifFilePath) {
                if (downloadCallback != null) {
                    downloadCallback.onSuccess(gifFilePath);
                }
            }

            @Override
            public void onFailure() {
                // No file on disk, so the download starts with the caller's callback, which then
                // receives the result.
                manager.sendRequest(key, type, url, downloadCallback);
            }
        });

    }

    public static String md5Key(String key) {
        // Type 0 gets no suffix, giving a bare 32-character uppercase MD5 hex string.
        return hashKey(key, 0);
    }

    public static String hashKey(final String key, int type) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so keys hash the same only where that
            // charset matches.
            mDigest.update(key.getBytes());
            cacheKey = toHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the key's String.hashCode in decimal is used instead, which may be
            // negative and is shorter than an MD5 hex string.
            cacheKey = String.valueOf(key.hashCode());
            e.printStackTrace();
        }
        // Only type 2 adds ".mp4"; types 0 and 1 return the plain hash.
        if (type == 2) {
            cacheKey = cacheKey + ".mp4";
        }
        return cacheKey;
    }


    public interface FileCallback {
        void onSuccess(String file);

        void onFailure();
    }

    /**
     * 根据url地址加载文件
     *
     * @param url
     * @param type 1：从Glide缓存取图片文件并另存为gif，2：查找当前存在的mp4
     */
    public void loadGifFile(final String url, final int type, final FileCallback callback) {
        // An empty URL fails synchronously on the calling thread; every other type 2 result is
        // also delivered synchronously.
        if (TextUtils.isEmpty(url)) {
            callback.onFailure();
            return;
        }
        if (2 == type) {
            // Same name that requestUrl and the download path rely on: GIF directory plus the
            // hashed URL with ".mp4".
            final String fileName = GifConfig.Dirs.gifDir + File.separator + GifDataManager.hashKey(url, type);
            File file = new File(fileName);
            if (file.exists()) {
                callback.onSuccess(file.getAbsolutePath());
            } else {
                callback.onFailure();
            }
        } else {
            Single.create(new SingleOnSubscribe<File>() {
                @Override
                public void subscribe(SingleEmitter<File> emitter) throws Exception {
                    // onlyRetrieveFromCache makes Glide resolve only from its cache, without a
                    // network fetch; future.get blocks, which is why this runs on the io
                    // scheduler.
                    Future<File> future = GlideHelper.withContext(context)
                            .asFile()
                            .apply(RequestOptions.priorityOf(Priority.HIGH)
                                    .onlyRetrieveFromCache(true))
                            .listener(new GifLoadListener(url))
                            .load(url)
                            .submit();
                    File file = null;
                    boolean isSuc = false;
                    try {
                        file = future.get();
                        if (file != null) {
                            emitter.onSuccess(file);
                            isSuc = true;
                            DebugLog.log("GifDataManager", "图片的缓存名字为：" + file.getAbsolutePath());
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // Reached when Glide yields null or the wait fails; the error consumer then
                    // reports onFailure on the main thread.
                    if (!isSuc) {
                        emitter.onError(new Exception("加载Gif缓存失败"));
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleFile((File) o);
                        }

                        public void handleFile(File file) throws Exception {
                            // Only type 1 copies the cached file and reports its path; for any
                            // other type the success consumer calls nothing.
                            if (1 == type) {
                                // Both arguments point at the same Glide cache file, so the copy
                                // is written next to it with ".gif" appended.
                                String filePath = saveGifFile(file.getAbsolutePath(), file.getPath());
                                callback.onSuccess(filePath);
                            }
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handleError((Throwable) o);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            callback.onFailure();
                        }
                    });
        }
    }


    /**
     * @param filePath     glide默认的缓存路径
     * @param dirPath      图片目前第一次存储的路径
     */
    private String saveGifFile(String filePath, String dirPath) {
        // An empty source path returns "" without touching the disk.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        //先把缓存目录下的文件全部删除
        File filesDir = new File(GifConfig.Dirs.cacheDir);
        // The whole GifConfig cache directory is removed before the copy.
        FileUtil.deleteRecursive(filesDir);
        // The target is created with its parent directories when missing; a failed createNewFile
        // is only printed, and the copy below still tries to open the file.
        File file = new File(dirPath + ".gif");
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Returns the copy's absolute path, or "" when the copy throws; that "" is then passed
            // to onSuccess.
            FileUtil.copyStream(new FileInputStream(filePath), new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * 把byte[]的数组 转换成十六进制的字符串
     *
     * @param b byte[]数据
     * @return 十六进制的字符串
     */
    public static final String toHexString(byte[] b) {
        //把数据转换成16进制的方法
        StringBuffer buf = new StringBuffer(b.length);

        for (int offset = 0; offset < b.length; ++offset) {
            int i = b[offset];//把数组的数据全部转换成int类型的

            // Java bytes are signed, so -1 becomes 255, giving "FF"; 10 stays 10 and is padded to
            // "0A", keeping two characters per byte.
            if (i < 0) {//byte为负数时加上256得到无符号值
                i += 256;
            }
            //1.小于16时补0，保证两位
            if (i < 16) {
                buf.append("0");
            }
            //2.十进制转成十六进制
            String hex = Integer.toHexString(i);
            //3.字母全部转换成大写
            hex = hex.toUpperCase();
            //4.加在尾部
            buf.append(hex);
        }
        //返回
        return buf.toString();
    }

}
