/*
 * Loads GIF list pages over Volley, caches parsed pages and keeps the recent-use list. loadGifs
 * serves paginated calls from GifPageStore when possible, fails fast without a network, and
 * otherwise joins an in-flight request with the same MD5 key or builds a new GifRequest. On
 * Volley's side GifResponseParser parses the body, saves it in the cache and stamps the page time.
 * deliverSuccess and deliverError then remove the pending entry and notify each listener waiting
 * on it. The pending map and order list are shared by loadGifs and these delivery callbacks, which
 * Volley's default delivery posts to the main thread.
 */
package com.nordelor.keyboard.gif.datamanager;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nordelor.keyboard.CoolKeyboardApplication;
import com.nordelor.keyboard.common.util.FileUtil;
import com.nordelor.keyboard.preferences.view.PreferenceHelper;
import com.nordelor.keyboard.store.util.NetworkUtils;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.bean.GifClassifyBean;
import com.lezhuan.luckykeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;

public class GifRequestManager {

    /**
     * Queue created and started by GifDataManager.createRequestQueue.
     */
    private final RequestQueue requestQueue;
    /**
     * In-flight requests by MD5 key; a second load for the same key attaches to the existing entry
     * instead of sending again.
     */
    private final HashMap<String, PendingRequest> pendingRequests = new HashMap<>();
    /**
     * The same pending requests in the order they were enqueued; entries are removed together with
     * the map entry on delivery.
     */
    private final LinkedList<PendingRequest> requestOrder = new LinkedList<>();
    private Context context;
    /**
     * Page cache plus recent list, stored through GifFileStore.
     */
    private final GifCache<GifList> cache;

    public GifRequestManager(Context context, RequestQueue requestQueue) {
        this.context = context;
        this.requestQueue = requestQueue;
        cache = new GifPageStore(new GifFileStore());
    }


    public boolean sendRequest(String key, int type, String url, DownloadCallback<String> downloadCallback) {
        // Delegates the download to FileUtil and returns its result; the callback receives the
        // outcome.
        return FileUtil.downloadFile(key, type, url, downloadCallback);
    }

    /**
     * 根据URL从缓存中获取，如果不在缓存中的话，则创建请求
     *
     * @param requestUrl
     * @param listener
     * @param isFirst      是否第一次获取数据
     * @param isPagination 是否分页获取
     * @param page         当前页
     */
    public void loadGifs(String requestUrl, GifDataListener<ArrayList<GifItem>> listener, boolean isFirst, final boolean isPagination, int page) {
        // Keys are md5Key of the full URL, matching the key GifDataManager uses for cache lookups.
        final String requestKey = GifDataManager.md5Key(requestUrl);
        //是否有缓存
        final boolean isCached = cache.hasEntry(requestKey);

        //有缓存并且是分页操作的
        if (isPagination && isCached) {
            // Only paginated calls are answered from the cache; a non-paginated call always goes
            // to the network even when an entry exists.
            GifList saveData = cache.getEntry(requestKey);
            //从缓存中获取到数据了
            if (saveData != null && saveData.getItems() != null) {
                if (listener != null) {
                    listener.onGifListLoaded(saveData.getItems(), true, page);
                }
                return;
            }
        }

        // Offline with no usable cache reports the network message for this page and sends
        // nothing.
        if (!NetworkUtils.isNetworkAvailable(CoolKeyboardApplication.getAppContext())) {
            listener.onGifLoadError(new VolleyError(CoolKeyboardApplication.getAppContext().getString(R.string.facekeyboard_network_toast)), page);
            return;
        }

        // check to see if this request is a duplicate
        //是否有重复请求，是否已经在请求中了
        final ResultCallbackHolder incomingCallback = new ResultCallbackHolder(listener);
        // A non-null entry means a request for the same URL is still in flight.
        PendingRequest duplicate = pendingRequests.get(requestKey);

        //有相同的request则直接把callback加入重复列表即可
        //在请求结束时统一处理
        if (duplicate != null) {
            // The listener will be notified when the existing request finishes; no second network
            // request is made.
            duplicate.addCallback(incomingCallback);
            return;
        }

        //这里是走网络拿数据的
        Request<?> newRequest = createRequest(requestUrl, requestKey, page, new GifResponseParser(requestKey, null));
        // The tag must be set before enqueue, because PendingRequest.getKey reads it to build the
        // map key.
        newRequest.setTag(requestKey);

        //请求的封装
        PendingRequest pendingRequest = new PendingRequest(newRequest, incomingCallback);
        enqueue(pendingRequest);
    }

    private Request<?> createRequest(String requestUrl, final String key, final int page, GifRequest.ResponseParser<GifList> response) {
        // Volley calls these listeners on delivery; both route through the key so all waiting
        // callbacks are served together.
        Request<?> request = new GifRequest<>(requestUrl, response, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                deliverSuccess(key, response, page);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(key, error, page);
            }
        });

        // Keeps Volley from caching the response.
        request.setShouldCache(false);
        return request;
    }

    private void deliverSuccess(String key, Object response, int page) {
        // Removing first means a late or repeated delivery for the same key finds nothing and
        // returns.
        PendingRequest request = pendingRequests.remove(key);
        if (request == null) {
            //不在等待列表中
            return;
        }
        requestOrder.remove(request);
        for (ResultCallbackHolder callback : request.callbacks) {
            if (callback.listener != null) {
                // Every waiting listener gets the same item list with the cache flag false.
                ArrayList<GifItem> newData = ((GifList) response).getItems();
                callback.listener.onGifListLoaded(newData, false, page);
            }
        }
    }

    private void deliverError(final String key, VolleyError error, int page) {
        // The cache flag for this key is cleared on every error, even when no request is pending.
        cache.setCacheFlag(key, false);

        PendingRequest request = pendingRequests.remove(key);
        if (request == null) {
            //不在等待列表中
            return;
        }
        requestOrder.remove(request);
        for (ResultCallbackHolder callback : request.callbacks) {
            if (callback.listener != null) {
                callback.listener.onGifLoadError(error, page);
            }
        }
    }

    public void enqueue(PendingRequest request) {
        // Each new request is added to the Volley queue, the key map and the order list.
        this.requestQueue.add(request.request);
        pendingRequests.put(request.getKey(), request);
        requestOrder.add(request);
    }

    public class ResultCallbackHolder {

        /**
         * 数据返回时执行的callback
         */
        public final GifDataListener<ArrayList<GifItem>> listener;

        public ResultCallbackHolder(GifDataListener<ArrayList<GifItem>> listener) {
            this.listener = listener;
        }

    }

    private class PendingRequest {

        private final Request<?> request;

        /**
         * 保存所有等待这个请求的callback.
         */
        private final LinkedList<ResultCallbackHolder> callbacks = new LinkedList<>();

        /**
         * A pending request always starts with the callback of the load that created it.
         */
        public PendingRequest(Request<?> request, ResultCallbackHolder resultCallback) {
            this.request = request;
            this.callbacks.add(resultCallback);
        }

        public String getKey() {
            return request.getTag().toString();
        }

        public void addCallback(ResultCallbackHolder callback) {
            // Callbacks are matched by listener reference, so one listener attached twice to a
            // pending request is notified once.
            if (hasCallback(callback)) {
                return;
            }
            callbacks.add(callback);
        }

        private boolean hasCallback(ResultCallbackHolder callback) {
            for (ResultCallbackHolder cb : callbacks) {
                if (cb.listener == callback.listener) {
                    return true;
                }
            }
            return false;
        }

    }

    public void clearCache() {
        // Delegates to GifPageStore to clear its stored data.
        cache.clear();
    }

    //判断是否有缓存
    public boolean hasCachedList() {
        return cache.hasCachedList();
    }

    public boolean isCached(String key) {
        return cache.isCached(key);
    }

    public GifList getCachedData(String key) {
        return cache.getEntry(key);
    }

    public ArrayList<GifClassifyBean> getCachedList() {
        return cache.getCachedList();
    }

    //最近使用保存的数据
    public GifList getRecentGifs() {
        // The recent list lives under the fixed key "recenty-key", shared with addRecent.
        return cache.getRecentEntry("recenty-key");
    }

    /**
     * 保存列表数据
     *
     * @param data
     */
    public void saveCachedList(ArrayList<GifClassifyBean> data) {
        cache.saveCachedList(data);
    }

    /**
     * 添加最近使用数据
     *
     * @param bean
     */
    public void addRecent(GifItem bean) {
        // With no stored list a new empty GifList is used, so the first use creates the entry.
        GifList data = cache.getRecentEntry("recenty-key");
        if (data == null) {
            data = new GifList();
        }
        ArrayList<GifItem> items = data.getItems();
        if (items != null) {
            //删除id相同的旧项，再把新项加到末尾
            Iterator<GifItem> iterator = items.iterator();
            // Removes every entry whose extracted URL id equals the new item's id, so re-using a
            // GIF moves it to the end instead of duplicating it.
            while (iterator != null && iterator.hasNext()) {
                GifItem gifItem = iterator.next();
                if (gifItem != null && bean != null) {
                    if (!TextUtils.isEmpty(gifItem.getUrl()) && !TextUtils.isEmpty(bean.getUrl())) {
                        String url1 = gifItem.getUrl();
                        String url2 = bean.getUrl();
                        String url1Id = GifDataManager.extractId(url1);
                        String url2Id = GifDataManager.extractId(url2);
                        if (TextUtils.equals(url1Id, url2Id)) {
                            iterator.remove();
                        }
                    }
                }
            }
            // Caps the list at 12: a full list of 12 drops its oldest entry at index 0 before
            // appending; if the new item replaced a match, the size is 11 and nothing more is
            // dropped.
            if (items.size() == 12) {
                items.remove(0);
            }
            items.add(bean);
            data.setItems(items);
            // The updated list is written back on every call, including when only the order
            // changed.
            cache.putEntry("recenty-key", data);
        }
    }

    private class GifResponseParser implements GifRequest.ResponseParser<GifList> {

        private String key;
        private StoreItemBean item;

        GifResponseParser(String key, StoreItemBean item) {
            this.key = key;
            this.item = item;
        }

        /**
         * Runs when Volley parses the response, before delivery to the listeners.
         */
        @Override
        public Response<GifList> parseResponse(NetworkResponse response) {
            byte[] body = response.data;
            GifList data = null;
            // A null body yields a null result and nothing is cached or stamped.
            if (body != null) {
                data = new GifList();
                String bodyStr = new String(body);
                try {
                    // The body is decoded with the default charset; a JSONException is only
                    // printed, and the list, as far as parseJson filled it, is still timestamped
                    // and cached.
                    data.parseJson(bodyStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //保存此次请求的时间
                long page_time = System.currentTimeMillis() / 1000;
                // This timestamp drives the one-day check in GifDataManager.loadPage.
                PreferenceHelper.putLongPref(context, "page-time", page_time);
                // Saved under the request's MD5 key, which loadGifs and loadPageWithCache later
                // look up.
                cache.saveEntry(key, data);
            }
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

}
