// Stands in for the avatar/aging photo services: the OSS bucket the photos are uploaded to (PUT/GET
// /<bucket>/<key>, path style as the OSS SDK uses for an IP endpoint), the face-detect and aging-report
// service (POST /detectFace, /generateOldReport, as FaceApiClient calls them) and the avatar face
// analysis (.../face_analysis4 with imgUrl in the query or a posted form; .../face_analysis/collect is taken and answered empty).
// A small HTTP server on 127.0.0.1 that answers from the
// photo it received: the face box is the bounds of what differs from the photo's background (its corner
// colour), and a photo with nothing in it has no face (detect: no face_info; analysis: 422); the skin and
// hair tone come from the photo's pixels, the aged picture is the photo greyed and faded. The app's
// addresses are settings that a run points here.
package com.nordelor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class FaceServiceServer {

    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public FaceServiceServer() throws IOException {
        server = LoopbackFileServer.create(this::handle);
        server.start();
    }

    /** The address of this server, e.g. "http://127.0.0.1:43210" (no trailing slash). */
    public String baseUrl() {
        return LoopbackFileServer.address(server);
    }

    /** The objects stored in the bucket replacement, by path "/<bucket>/<key>". */
    public Map<String, byte[]> objects() {
        return objects;
    }

    /** "METHOD path" of each request received, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if ("PUT".equals(method)) {
                objects.put(path, body);
                exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                exchange.getResponseHeaders().add("x-oss-request-id", "stub");
                LoopbackFileServer.send(exchange, 200, null, new byte[0]);
            } else if (path.endsWith("/detectFace")) {
                sendJson(exchange, detect(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
            } else if (path.endsWith("/generateOldReport")) {
                sendJson(exchange, generate(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
            } else if (path.endsWith("/face_analysis/collect")) {
                sendJson(exchange, new JsonObject());
            } else if (path.endsWith("/face_analysis4")) {
                String imgUrl = query(exchange.getRequestURI().getRawQuery(), "imgUrl");
                if (imgUrl == null) {
                    // posted as a form
                    imgUrl = query(new String(body, StandardCharsets.UTF_8), "imgUrl");
                }
                JsonObject parts = analyse(imgUrl);
                if (parts == null) {
                    LoopbackFileServer.send(exchange, 422, "text/plain", "no face".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, parts);
                }
            } else if (objects.containsKey(path)) {
                LoopbackFileServer.send(exchange, 200, "image/jpeg", objects.get(path));
            } else {
                LoopbackFileServer.send(exchange, 404, null, new byte[0]);
            }
        } catch (RuntimeException e) {
            LoopbackFileServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The uploaded photo under an object key, whatever bucket it went to. */
    private BufferedImage photo(String key) throws IOException {
        if (key == null) return null;
        for (Map.Entry<String, byte[]> e : objects.entrySet()) {
            if (e.getKey().endsWith("/" + key)) {
                return ImageIO.read(new ByteArrayInputStream(e.getValue()));
            }
        }
        return null;
    }

    private JsonObject detect(JsonObject req) throws IOException {
        String key = req.has("image") ? req.getAsJsonObject("image").get("key").getAsString() : null;
        BufferedImage img = photo(key);
        JsonObject res = new JsonObject();
        if (img == null) {
            res.add("status_result", status(404, "image not found: " + key));
            return res;
        }
        int[] box = faceBox(img);
        JsonArray faces = new JsonArray();
        if (box != null) {
            JsonObject face = new JsonObject();
            face.addProperty("left", box[0]);
            face.addProperty("top", box[1]);
            face.addProperty("width", box[2] - box[0]);
            face.addProperty("height", box[3] - box[1]);
            faces.add(face);
        }
        res.add("status_result", status(0, "ok"));
        res.add("face_info", faces);
        return res;
    }

    /**
     * The bounds (left, top, right, bottom; exclusive) of the pixels that differ from the top-left
     * corner's colour by more than JPEG noise, or null when none does.
     */
    private static int[] faceBox(BufferedImage img) {
        int background = img.getRGB(0, 0);
        int left = img.getWidth(), top = img.getHeight(), right = 0, bottom = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                int diff = Math.abs(((rgb >> 16) & 0xff) - ((background >> 16) & 0xff))
                        + Math.abs(((rgb >> 8) & 0xff) - ((background >> 8) & 0xff))
                        + Math.abs((rgb & 0xff) - (background & 0xff));
                if (diff > 48) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        return right > left ? new int[]{left, top, right, bottom} : null;
    }

    private JsonObject generate(JsonObject req) throws IOException {
        String key = req.getAsJsonObject("image").get("key").getAsString();
        int age = req.get("age").getAsInt();
        BufferedImage img = photo(key);
        JsonObject res = new JsonObject();
        if (img == null) {
            res.add("status_result", status(404, "image not found: " + key));
            return res;
        }
        float fade = age >= 80 ? 0.6f : 0.4f;
        BufferedImage aged = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                int grey = (((rgb >> 16) & 0xff) * 3 + ((rgb >> 8) & 0xff) * 6 + (rgb & 0xff)) / 10;
                int v = (int) (grey * (1 - fade) + 200 * fade);
                aged.setRGB(x, y, (v << 16) | (v << 8) | v);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(aged, "png", out);
        String agedPath = "/aged/" + age + "/" + key.replace('/', '_') + ".png";
        objects.put(agedPath, out.toByteArray());
        JsonObject report = new JsonObject();
        report.addProperty("age", age);
        report.addProperty("image_url", baseUrl() + agedPath);
        report.addProperty("thumbnail_url", baseUrl() + agedPath);
        res.add("status_result", status(0, "ok"));
        res.add("old_report", report);
        return res;
    }

    /** Face parts from the photo named by imgUrl: tone indexes from the face and top regions; null: no face. */
    private JsonObject analyse(String imgUrl) throws IOException {
        String name = imgUrl == null ? null : imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
        BufferedImage img = photo(name);
        if (img == null) {
            throw new IllegalArgumentException("image not found: " + imgUrl);
        }
        if (faceBox(img) == null) {
            return null;
        }
        int w = img.getWidth(), h = img.getHeight();
        int face = brightness(img, w / 4, h / 3, w * 3 / 4, h * 2 / 3);
        int top = brightness(img, 0, 0, w, Math.max(1, h / 6));
        JsonObject res = new JsonObject();
        // part answers name the portrait zip's choice files: two letters, the index, "@2x"
        res.addProperty("face_type", "fa" + (1 + (w > h ? 1 : 0)) + "@2x");
        res.addProperty("skin_color", face * 3 / 256);
        res.addProperty("eyebrow", "eb1@2x");
        res.addProperty("eye_color", 0);
        res.addProperty("eye_type", "ey1@2x");
        res.addProperty("hair", "ha" + (1 + top * 2 / 256) + "@2x");
        res.addProperty("hair_color", top * 3 / 256);
        return res;
    }

    private static int brightness(BufferedImage img, int x0, int y0, int x1, int y1) {
        long sum = 0;
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int rgb = img.getRGB(x, y);
                sum += (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }

    private static JsonObject status(int code, String message) {
        JsonObject s = new JsonObject();
        s.addProperty("code", code);
        s.addProperty("message", message);
        return s;
    }

    private static String query(String rawQuery, String name) throws IOException {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        LoopbackFileServer.send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
