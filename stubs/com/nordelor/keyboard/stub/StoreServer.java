// Stand-in for the store's server (pages of themes, stickers, fonts, key tones, plugins, backgrounds, and their banners): a small HTTP server on 127.0.0.1 (LoopbackFileServer's plumbing) holding a few placeholder items.
package com.nordelor.keyboard.stub;

import static com.nordelor.stubs.server.LoopbackFileServer.send;

import com.nordelor.stubs.server.LoopbackFileServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /store/page?pageId=&page=&count= answers the page pageId: one category of that id (a list,
 * type 2 style 1) holding the placeholder items put for it (put), or none, and the page's store type
 * (storeType: 0 themes, 1 plugins, 8 key tones, 11 stickers) as set for it; a page given a banner
 * (putPageBanner) also holds the banner's category, named by the main category's bannerId; a page
 * given tabs (putTabs) is a category of type 1 whose children are the tab pages, each answered with
 * it as a list of its own items. GET /store/banner?location= answers the banner
 * put for the location, else 404. Any other GET path is a file under root (the items' downloads
 * and pictures). The requests received are kept, in order.
 */
public class StoreServer {

    private final File root;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<Integer, JSONArray> pages = new HashMap<Integer, JSONArray>();
    private final Map<Integer, JSONObject> banners = new HashMap<Integer, JSONObject>();
    private final Map<Integer, Integer> storeTypes = new HashMap<Integer, Integer>();
    private final Map<Integer, JSONObject> pageBanners = new HashMap<Integer, JSONObject>();
    private final Map<Integer, int[]> tabs = new HashMap<Integer, int[]>();

    public StoreServer(File root) throws IOException {
        this.root = root;
        server = LoopbackFileServer.create(this::handle);
    }

    public StoreServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT", the value of the app's "store_server" setting. */
    public String baseUrl() {
        return LoopbackFileServer.address(server);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Adds an app-type item (type 4: a theme, font or plugin) to page pageId; its download is the
     * file fileName under root, at this server.
     */
    public synchronized StoreServer putApp(int pageId, int mapId, String packageName, String name, String fileName)
            throws JSONException {
        JSONObject app = new JSONObject()
                .put("packageName", packageName)
                .put("mapId", mapId)
                .put("name", name)
                .put("preview", baseUrl() + "/preview/" + mapId + ".png")
                .put("icon", baseUrl() + "/icon/" + mapId + ".png")
                .put("downType", 2)
                .put("downUrl", baseUrl() + "/" + fileName);
        return putItem(pageId, new JSONObject().put("type", 4).put("appInfo", app));
    }

    /** Adds a key tone pack to page pageId; its download is the zip fileName under root, at this server. */
    public synchronized StoreServer putKeyTone(int pageId, int mapId, String title, String fileName)
            throws JSONException {
        JSONObject tone = new JSONObject()
                .put("mapId", mapId)
                .put("title", title)
                .put("icon", baseUrl() + "/icon/" + mapId + ".png")
                .put("downUrl", baseUrl() + "/" + fileName);
        return putItem(pageId, new JSONObject().put("keyToneInfo", tone));
    }

    public synchronized StoreServer putItem(int pageId, JSONObject item) {
        JSONArray items = pages.get(pageId);
        if (items == null) {
            items = new JSONArray();
            pages.put(pageId, items);
        }
        items.put(item);
        return this;
    }

    /** The kind of store page pageId is (its list's adapter): 0 themes (unset), 1 plugins, 8 key tones, 11 stickers. */
    public synchronized StoreServer putStoreType(int pageId, int storeType) {
        storeTypes.put(pageId, storeType);
        return this;
    }

    /** Makes page pageId a page of tabs: the pages tabIds, in order. */
    public synchronized StoreServer putTabs(int pageId, int... tabIds) {
        tabs.put(pageId, tabIds.clone());
        return this;
    }

    /** Shows item as the banner of page pageId: a category bannerId of the page's answer. */
    public synchronized StoreServer putPageBanner(int pageId, int bannerId, JSONObject item) throws JSONException {
        pageBanners.put(pageId, new JSONObject().put("id", bannerId).put("type", 2).put("style", 1)
                .put("items", new JSONArray().put(item)));
        return this;
    }

    public synchronized StoreServer putBanner(int location, JSONObject item) {
        banners.put(location, item);
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            Map<String, String> params = parseQuery(query);
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (path.equals("/store/page")) {
                sendJson(exchange, page(intParam(params, "pageId"), intParam(params, "page")));
            } else if (path.equals("/store/banner")) {
                JSONObject banner;
                synchronized (this) {
                    banner = banners.get(intParam(params, "location"));
                }
                if (banner == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendJson(exchange, banner);
                }
            } else {
                File file = new File(root, path);
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 400, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject page(int pageId, int page) throws JSONException {
        JSONObject category = list(pageId, page);
        JSONArray categories = new JSONArray().put(category);
        int[] tabIds = tabs.get(pageId);
        if (tabIds != null) {
            JSONArray children = new JSONArray();
            for (int tabId : tabIds) {
                children.put(new JSONObject().put("id", tabId).put("categoryId", tabId));
                categories.put(list(tabId, page));
            }
            category.put("type", 1).put("children", children).remove("items");
        }
        JSONObject banner = pageBanners.get(pageId);
        if (banner != null) {
            category.put("bannerId", banner.getInt("id"));
            categories.put(new JSONObject(banner.toString()));
        }
        return new JSONObject()
                .put("resultCode", 1)
                .put("storeType", storeTypes.containsKey(pageId) ? storeTypes.get(pageId) : 0)
                .put("mainCategoryId", pageId)
                .put("categories", categories);
    }

    /** The category pageId as a list (type 2, style 1) of the items put for it. */
    private JSONObject list(int pageId, int page) throws JSONException {
        JSONArray items = pages.get(pageId);
        return new JSONObject()
                .put("id", pageId)
                .put("type", 2)
                .put("style", 1)
                .put("currentPage", page)
                .put("totalPages", 1)
                .put("items", items == null ? new JSONArray() : new JSONArray(items.toString()));
    }

    private static int intParam(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
