/*
 * Fetches store pages and banner entries from the store server over a volley queue and caches page
 * answers in two tiers: a concurrent in-memory map and one JSON file per key in the app's cache
 * directory. loadPageData asks getResponse first, which falls back from memory to the file, and
 * calls requestPage only on a miss. A parsed answer is stamped with its key and source type and,
 * when caching is requested, stored in both tiers. Banner answers are never cached. A separate
 * flag map lets callers mark a key as being reloaded, and isReady reads it.
 */
package com.nordelor.keyboard.storeplugin.data;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nordelor.keyboard.storeplugin.bean.PluginCategory;
import com.nordelor.keyboard.storeplugin.bean.PluginPackageList;
import com.nordelor.keyboard.storeplugin.bean.StoreItemBean;
import com.nordelor.keyboard.storeplugin.util.PluginKeyFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches store pages from the store's server (StoreConfig) and keeps each answer under its key
 * (PluginKeyFactory), in memory and as a file, so a page can be shown again without the network.
 * The cache flag of a key is set while its data is being (re)loaded.
 */
public class StoreDataManager {

    private final Context context;
    private final RequestQueue requestQueue;
    private final Gson gson = new Gson();
    /**
     * Parsed answers by cache key, filled by requestPage and by file reads in getResponse; clear
     * empties it but leaves the files.
     */
    private final Map<String, PluginPackageList> responses = new ConcurrentHashMap<String, PluginPackageList>();
    /**
     * True while a key's data is being reloaded; isReady treats an absent entry as false.
     */
    private final Map<String, Boolean> cacheFlags = new ConcurrentHashMap<String, Boolean>();

    public StoreDataManager(Context context, RequestQueue requestQueue) {
        // Keeps the application context, not the caller's, since it is held for the manager's
        // whole life to reach getCacheDir and the server setting.
        this.context = context.getApplicationContext();
        this.requestQueue = requestQueue;
    }

    /** A cached page is answered from the cache; otherwise it is fetched and then cached. */
    @SuppressWarnings("unchecked")
    public void loadPageData(int pageId, int page, int count, ThemeResponseListener listener, int sourceType) {
        // One key addresses the memory entry and the cache file, and it also becomes the answer's
        // url.
        String key = PluginKeyFactory.buildKey(pageId, page, count);
        PluginPackageList cached = getResponse(key);
        // A hit calls the listener at once on the calling thread and sends no request; sourceType
        // is then ignored, so the page keeps the requestParam it was parsed with.
        if (cached != null) {
            if (listener != null) {
                listener.onResponse(cached);
            }
            return;
        }
        requestPage(pageId, page, count, sourceType, key, true, listener);
    }

    /** Always fetched; the answer is not cached. */
    public void loadPageDataNoCache(int pageId, int page, int count, ThemeResponseListener listener, int sourceType) {
        // The key is built as in loadPageData, so the answer still carries it as its url, but
        // cache=false keeps the answer out of memory and off disk; an existing cached copy is
        // neither read nor replaced.
        requestPage(pageId, page, count, sourceType, PluginKeyFactory.buildKey(pageId, page, count), false, listener);
    }

    public void loadBanners(int bannerLocation, final ThemeResponseListener<StoreItemBean> listener, int page, int pageType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("location", String.valueOf(bannerLocation));
        params.put("page", String.valueOf(page));
        params.put("pageType", String.valueOf(pageType));
        send(StoreConfig.getBannerUrl(context), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                StoreItemBean banner;
                try {
                    // A syntax error goes to the same listener that receives network errors,
                    // wrapped as a ParseError, so callers have one error path.
                    banner = gson.fromJson(json, StoreItemBean.class);
                } catch (JsonSyntaxException e) {
                    if (listener != null) {
                        listener.onErrorResponse(new ParseError(e));
                    }
                    return;
                }
                if (listener != null) {
                    // Gson returns null for an empty body, so banner can be null here.
                    listener.onResponse(banner);
                }
            }
        }, listener);
    }

    private void requestPage(int pageId, int page, int count, final int sourceType, final String key,
                             final boolean cache, final ThemeResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageId", String.valueOf(pageId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("sourceType", String.valueOf(sourceType));
        send(StoreConfig.getPageUrl(context), params, new Response.Listener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String json) {
                // A null result, from malformed or empty JSON, is reported as a ParseError without
                // a cause, and nothing is cached.
                PluginPackageList data = parse(json, key, sourceType);
                if (data == null) {
                    if (listener != null) {
                        listener.onErrorResponse(new ParseError());
                    }
                    return;
                }
                if (cache) {
                    responses.put(key, data);
                    // The raw JSON is stored rather than the object, so getResponse can later
                    // rebuild the answer and each category's jsonData from the file.
                    writeFile(key, json);
                }
                if (listener != null) {
                    listener.onResponse(data);
                }
            }
        }, listener);
    }

    private PluginPackageList parse(String json, String key, int sourceType) {
        try {
            // Parsing once into a tree and binding the bean from that tree lets the category
            // objects be attached below without a second parse.
            JsonElement tree = new JsonParser().parse(json);
            PluginPackageList data = gson.fromJson(tree, PluginPackageList.class);
            if (data != null) {
                // url holds the cache key, not the request address; requestParam is the source
                // type the page was asked with.
                data.setUrl(key);
                data.setRequestParam(sourceType);
                // each category keeps its own json, for pages that read more than the beans hold
                JsonElement categories = tree.isJsonObject() ? tree.getAsJsonObject().get("categories") : null;
                if (categories != null && categories.isJsonArray()) {
                    for (JsonElement element : (JsonArray) categories) {
                        if (element.isJsonObject()) {
                            JsonObject object = element.getAsJsonObject();
                            // Categories are found through getCategory, whose map is built from
                            // the parsed list on first use. An element without "id", or with an id
                            // that is not in the map, is skipped. When an id repeats, the map
                            // holds the last category, and that category receives the last
                            // matching object.
                            PluginCategory category = object.has("id")
                                    ? data.getCategory(object.get("id").getAsInt()) : null;
                            if (category != null) {
                                category.setJsonData(object);
                            }
                        }
                    }
                }
            }
            return data;
        } catch (JsonSyntaxException | IllegalStateException | NumberFormatException e) {
            return null;
        }
    }

    private void send(String url, final Map<String, String> params, Response.Listener<String> onResponse,
                      Response.ErrorListener onError) {
        // Every store call is a GET, so the params end up in the query string that DataRequest
        // builds at construction.
        DataRequest request = new DataRequest(url, Request.Method.GET, new DataRequest.RequestParamsProvider() {
            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                // The body is always decoded as UTF-8, whatever charset the response headers name.
                String body = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getParams() {
                return params;
            }
        }, onResponse, onError);
        // Volley's own HTTP cache is turned off, so the key-based cache here is the only one.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    public boolean isCached(String key) {
        // True when the key is in memory or has a file, even a file that would fail to parse.
        return key != null && (responses.containsKey(key) || cacheFile(key).isFile());
    }

    /** The cached answer of key (read from its file when not in memory), or null. */
    public PluginPackageList getResponse(String key) {
        if (key == null) {
            return null;
        }
        PluginPackageList data = responses.get(key);
        if (data == null) {
            String json = readFile(key);
            if (json != null) {
                // An answer rebuilt from a file gets requestParam 0, since the source type it was
                // asked with is not stored.
                data = parse(json, key, 0);
                if (data != null) {
                    // Only a successful parse is put in memory, so an unparsable file is read
                    // again on each call.
                    responses.put(key, data);
                }
            }
        }
        return data;
    }

    /** The main category of the cached answer of key. */
    public PluginCategory getAppInfoList(String key) {
        PluginPackageList data = getResponse(key);
        // Null when nothing is cached for key or when the main category id is not among the
        // answer's categories.
        return data == null ? null : data.getCategory(data.getMainCategoryId());
    }

    public void setCacheFlag(String key, boolean flag) {
        if (key != null) {
            cacheFlags.put(key, flag);
        }
    }

    /** The data of key is cached and not being reloaded. */
    public boolean isReady(String key) {
        // An absent or false flag counts as not reloading.
        return isCached(key) && !Boolean.TRUE.equals(cacheFlags.get(key));
    }

    public void clear() {
        // Only memory is cleared; the cache files stay, so isCached and getResponse still find
        // those pages afterwards.
        responses.clear();
        cacheFlags.clear();
    }

    /** Fetches the page of key (see PluginKeyFactory) and caches it. */
    public void fetchAndCache(String key) {
        // Expects exactly three "_"-separated integers, read as pageId, page and count, for
        // example "12_0_20"; any other key returns without a request.
        String[] parts = key == null ? new String[0] : key.split("_");
        if (parts.length != 3) {
            return;
        }
        try {
            // Refetched with source type 0 and no listener, so the answer is only cached and
            // failures are not reported.
            requestPage(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                    0, key, true, null);
        } catch (NumberFormatException e) {
            // not a page key
        }
    }

    private File cacheFile(String key) {
        // One file per key in the "store" folder of the app's internal cache directory, so the key
        // has to be usable as a file name.
        return new File(new File(context.getCacheDir(), "store"), key + ".json");
    }

    private void writeFile(String key, String json) {
        File file = cacheFile(key);
        // The result of mkdirs is not checked; a missing folder shows up as the IOException below.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write deletes the file so that a half-written answer is not read later.
            file.delete();
        } finally {
            close(out);
        }
    }

    private String readFile(String key) {
        File file = cacheFile(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized once from the file length, the loop stops early if the stream
            // ends, and only the off bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            // Decoding as UTF-8 matches how writeFile encoded the JSON.
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        // A null stream, left when opening failed, is skipped, and errors on close are ignored.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
