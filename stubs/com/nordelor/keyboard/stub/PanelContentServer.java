// Stand-in for the servers the keyboard panels reach (the GIF service's trending and category lists, the resource CDN of emoji combination / meme picture zips and GIF files): a small HTTP server on 127.0.0.1 (LoopbackFileServer's plumbing) serving the files under its root folder.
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * GET /v1/gifs/trending answers, in the GIF service's format, the GIFs in root/gifs/trending;
 * GET /v1/gifs/category/NAME those in root/gifs/NAME (a GIF's mp4 is the file of the same name
 * ending in .mp4). Any other GET path is a file under root. Missing files are 404. The requests
 * received are kept, in order.
 */
public class PanelContentServer {

    private final File root;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public PanelContentServer(File root) throws IOException {
        this.root = root;
        server = LoopbackFileServer.create(this::handle);
    }

    public PanelContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT", the value of the app's "panel_server" setting. */
    public String baseUrl() {
        return LoopbackFileServer.address(server);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (path.equals("/v1/gifs/trending")) {
                sendGifList(exchange, new File(root, "gifs/trending"));
            } else if (path.startsWith("/v1/gifs/category/")) {
                sendGifList(exchange, new File(root, "gifs/" + path.substring("/v1/gifs/category/".length())));
            } else {
                File file = new File(root, path);
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private void sendGifList(HttpExchange exchange, File dir) throws IOException, JSONException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".gif"));
        if (files == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Arrays.sort(files);
        String relative = root.toURI().relativize(dir.toURI()).getPath();
        JSONArray data = new JSONArray();
        for (File gif : files) {
            String url = baseUrl() + "/" + relative + gif.getName();
            JSONObject original = new JSONObject().put("url", url);
            File mp4 = new File(dir, gif.getName().replace(".gif", ".mp4"));
            if (mp4.isFile()) {
                original.put("mp4", baseUrl() + "/" + relative + mp4.getName());
            }
            JSONObject images = new JSONObject()
                    .put("original", original)
                    .put("fixed_height_small", new JSONObject().put("url", url));
            data.put(new JSONObject().put("id", gif.getName()).put("images", images));
        }
        byte[] body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json", body);
    }

    private static String contentType(String name) {
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }
}
