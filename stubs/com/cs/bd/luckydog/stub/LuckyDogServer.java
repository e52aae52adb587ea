// Stand-in for the lucky-dog rewards game's server (the SDK's server): a small HTTP server on
// loopback that keeps each user's credits, draws, redeems and the pictures sent in memory and answers the SDK's
// requests from them. The app reaches it through the SDK's own server setting (flow.frame
// DomainConfig: cfg_commerce_custom_domain = the address this server gives).
package com.cs.bd.luckydog.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordelor.stubs.server.LoopbackFileServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class LuckyDogServer {
    /** Error codes of the SDK's protocol. */
    public static final int OK = 10000;
    public static final int ERR_UNKNOWN = 10001;
    public static final int ERR_API_KEY = 10002;
    public static final int ERR_CREDITS = 10005;
    public static final int ERR_NO_AWARD = 10010;
    public static final int ERR_DAILY_LIMIT = 10014;

    /** One request as received. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;
        /** The body's bytes (a picture upload's picture). */
        public final byte[] bytes;

        Received(String method, String path, Map<String, String> headers, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.bytes = bytes;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }
    }

    /** A good of the catalogue. */
    public static class Goods {
        final int id;
        final int tab;
        final String title;
        final int creditPrice;
        final String currencyPrice;

        public Goods(int id, int tab, String title, int creditPrice, String currencyPrice) {
            this.id = id;
            this.tab = tab;
            this.title = title;
            this.creditPrice = creditPrice;
            this.currencyPrice = currencyPrice;
        }
    }

    static class User {
        final String id;
        int credits;
        final Map<String, Integer> daily = new HashMap<>();
        final List<JsonObject> records = new ArrayList<>();
        JsonObject pendingAward;

        User(String id) {
            this.id = id;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final Map<Integer, Integer> eventRewards = new HashMap<>();
    private final Map<String, Integer> slotStrategies = new LinkedHashMap<>();
    private final List<Goods> goods = new ArrayList<>();
    private final Random random;
    private int defaultEventReward = 100;
    private int eventDailyLimit = 20;
    private int slotDailyLimit = 5;
    /** Points worth one unit of money. */
    private int pointsPerUnit = 10000;
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private int imageNo;
    private HttpServer server;
    private int orderNo = 1000;

    public LuckyDogServer() {
        this(new Random());
    }

    public LuckyDogServer(Random random) {
        this.random = random;
        goods.add(new Goods(1, 0, "$1 cash", 10000, "1"));
        goods.add(new Goods(2, 0, "$5 cash", 50000, "5"));
        goods.add(new Goods(3, 1, "$1 PayPal", 10000, "1"));
        goods.add(new Goods(4, 2, "$10 gift card", 100000, "10"));
    }

    public synchronized LuckyDogServer start() throws IOException {
        server = LoopbackFileServer.create(this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address to give the app's server setting. */
    public String getBaseUrl() {
        return LoopbackFileServer.address(server) + "/";
    }

    public List<Received> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The feedbacks received (content, contact, image urls, user id). */
    public synchronized List<JsonObject> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The pictures received (feedback and redeem), by the url answered for each. */
    public synchronized Map<String, byte[]> getPictures() {
        return new LinkedHashMap<>(pictures);
    }

    public synchronized int getCredits(String userId) {
        User u = users.get(userId);
        return u != null ? u.credits : 0;
    }

    public synchronized void setCredits(String userId, int credits) {
        user(userId).credits = credits;
    }

    public synchronized void setEventReward(int event, int coins) {
        eventRewards.put(event, coins);
    }

    public synchronized void setSlotStrategy(int scene, int strategy) {
        slotStrategies.put(String.valueOf(scene), strategy);
    }

    public synchronized void setSlotDailyLimit(int limit) {
        slotDailyLimit = limit;
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) {
            u = new User(id);
            users.put(id, u);
        }
        return u;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private int countToday(User u, String key) {
        String k = key + "_" + today();
        int n = u.daily.containsKey(k) ? u.daily.get(k) + 1 : 1;
        u.daily.put(k, n);
        return n;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.US), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        Received r = new Received(ex.getRequestMethod(), ex.getRequestURI().getPath(), headers, body);
        received.add(r);
        JsonObject answer;
        synchronized (this) {
            answer = answer(r);
        }
        answer.addProperty("timestamp", System.currentTimeMillis());
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        LoopbackFileServer.send(ex, 200, "application/json; charset=utf-8", out);
    }

    private JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.add("data", data);
        return o;
    }

    private JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", msg);
        return o;
    }

    private JsonObject answer(Received r) {
        String apiKey = r.header("api_key");
        if (apiKey == null || apiKey.isEmpty()) {
            return error(ERR_API_KEY, "api_key is required");
        }
        String deviceId = r.header("device_id");
        User u = user(deviceId != null ? deviceId : "anonymous");
        switch (r.method + " " + r.path) {
            case "GET /api/v1/credit":
                return ok(credit(u));
            case "GET /api/v1/config": {
                JsonObject data = new JsonObject();
                data.add("slot_strategies", gson.toJsonTree(slotStrategies));
                return ok(data);
            }
            case "POST /api/v1/event":
                return event(u, parseInt(r.header("event_id"), -1));
            case "GET /api/v1/goods":
                return ok(goodsOf(parseInt(r.header("tab"), 0)));
            case "GET /api/v1/slot/list": {
                JsonObject data = new JsonObject();
                data.add("credit", credit(u));
                data.add("goods", goodsOf(parseInt(r.header("tab"), 0)));
                return ok(data);
            }
            case "POST /api/v1/redeem":
                return redeem(u, r.body);
            case "GET /api/v1/redeem/records": {
                JsonArray list = new JsonArray();
                for (JsonObject rec : u.records) {
                    list.add(rec);
                }
                return ok(list);
            }
            case "GET /api/v1/slot": {
                JsonObject slot = new JsonObject();
                slot.addProperty("id", 101);
                slot.addProperty("key", "slot_101");
                slot.addProperty("type", 1);
                slot.addProperty("max_count", slotDailyLimit);
                slot.addProperty("free", true);
                JsonObject data = new JsonObject();
                data.add("slot", slot);
                return ok(data);
            }
            case "POST /api/v1/feedback/image": {
                JsonObject data = new JsonObject();
                String url = getBaseUrl() + "feedback/img/" + (++imageNo) + ".jpg";
                data.addProperty("url", url);
                pictures.put(url, r.bytes);
                return ok(data);
            }
            case "POST /api/v1/feedback": {
                JsonObject fb;
                try {
                    fb = JsonParser.parseString(r.body).getAsJsonObject();
                } catch (RuntimeException e) {
                    return error(ERR_UNKNOWN, "bad body");
                }
                fb.addProperty("user_id", u.id);
                feedbacks.add(fb);
                JsonObject data = new JsonObject();
                data.addProperty("result", "ok");
                return ok(data);
            }
            case "POST /api/v1/lottery":
                return lottery(u, r.header("lottery_ids"));
            default:
                return error(ERR_UNKNOWN, "unknown api " + r.method + " " + r.path);
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private JsonObject credit(User u) {
        JsonObject c = new JsonObject();
        c.addProperty("user_id", u.id);
        c.addProperty("point", u.credits);
        c.addProperty("cash", String.format(Locale.US, "%.2f", u.credits / (double) pointsPerUnit));
        c.addProperty("currency", "$");
        return c;
    }

    private JsonArray goodsOf(int tab) {
        JsonArray list = new JsonArray();
        for (Goods g : goods) {
            if (g.tab == tab) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("title", g.title);
                o.addProperty("credit_price", g.creditPrice);
                o.addProperty("currency_price", g.currencyPrice);
                o.addProperty("unit", "$");
                o.addProperty("value", g.currencyPrice);
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject award(int activityId, int lotteryId, int awardId, int coins, String raffleType, int dailyLimit) {
        JsonObject award = new JsonObject();
        award.addProperty("award_id", awardId);
        award.addProperty("lottery_id", lotteryId);
        award.addProperty("type", 5);
        award.addProperty("name", "coins");
        award.addProperty("value", String.valueOf(coins));
        award.addProperty("currency", "coin");
        award.addProperty("raffle_type", raffleType);
        JsonArray awards = new JsonArray();
        awards.add(award);
        JsonObject home = new JsonObject();
        home.addProperty("daily_limit", dailyLimit);
        JsonObject data = new JsonObject();
        data.addProperty("activity_id", activityId);
        data.addProperty("group_id", 1);
        data.add("home", home);
        data.add("awards", awards);
        return data;
    }

    private JsonObject event(User u, int event) {
        if (event < 0) {
            return error(ERR_UNKNOWN, "event_id is required");
        }
        if (countToday(u, "event_" + event) > eventDailyLimit) {
            return error(ERR_DAILY_LIMIT, "daily limit of event " + event + " reached");
        }
        int coins = eventRewards.containsKey(event) ? eventRewards.get(event) : defaultEventReward;
        u.credits += coins;
        JsonObject data = award(event, event, event, coins, "event", eventDailyLimit);
        data.addProperty("credits", u.credits);
        return ok(data);
    }

    private JsonObject lottery(User u, String ids) {
        int lotteryId = parseInt(ids != null && ids.contains(",") ? ids.substring(0, ids.indexOf(',')) : ids, -1);
        if (lotteryId < 0) {
            return error(ERR_UNKNOWN, "lottery_ids is required");
        }
        if (countToday(u, "lottery_" + lotteryId) > slotDailyLimit) {
            return error(ERR_DAILY_LIMIT, "daily limit of lottery " + lotteryId + " reached");
        }
        int coins = 10 * (1 + random.nextInt(10));
        JsonObject data = award(lotteryId, lotteryId, 7000 + lotteryId, coins, "slot", slotDailyLimit);
        u.pendingAward = data;
        return ok(data);
    }

    private JsonObject redeem(User u, String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(ERR_UNKNOWN, "bad body");
        }
        JsonObject result = new JsonObject();
        if (req.has("award_id")) {
            // claim of a slot draw
            if (u.pendingAward == null) {
                return error(ERR_NO_AWARD, "no award to claim");
            }
            JsonObject award = u.pendingAward.getAsJsonArray("awards").get(0).getAsJsonObject();
            if (award.get("award_id").getAsInt() != req.get("award_id").getAsInt()) {
                return error(ERR_NO_AWARD, "award does not match the draw");
            }
            u.credits += Integer.parseInt(award.get("value").getAsString());
            u.pendingAward = null;
            result.addProperty("order_id", "A" + (++orderNo));
        } else if (req.has("deal_type")) {
            // a winner's details for a prize paid by hand
            String order = "P" + (++orderNo);
            JsonObject rec = new JsonObject();
            rec.addProperty("order_id", order);
            rec.addProperty("goods_name", "prize");
            rec.addProperty("status", 0);
            rec.addProperty("time", System.currentTimeMillis());
            for (String key : new String[]{"user_name", "contact", "gender", "country", "description", "images"}) {
                if (req.has(key)) {
                    rec.add(key, req.get(key));
                }
            }
            u.records.add(0, rec);
            result.addProperty("order_id", order);
        } else {
            int goodsId = req.has("goods_id") ? req.get("goods_id").getAsInt() : -1;
            Goods g = null;
            for (Goods each : goods) {
                if (each.id == goodsId) {
                    g = each;
                }
            }
            if (g == null) {
                return error(ERR_UNKNOWN, "unknown goods " + goodsId);
            }
            if (u.credits < g.creditPrice) {
                return error(ERR_CREDITS, "credits not enough");
            }
            u.credits -= g.creditPrice;
            String order = "R" + (++orderNo);
            JsonObject rec = new JsonObject();
            rec.addProperty("order_id", order);
            rec.addProperty("goods_id", g.id);
            rec.addProperty("goods_name", g.title);
            rec.addProperty("price", g.creditPrice);
            rec.addProperty("status", 0);
            rec.addProperty("time", System.currentTimeMillis());
            if (req.has("account")) {
                rec.add("account", req.get("account"));
            }
            u.records.add(0, rec);
            result.addProperty("order_id", order);
        }
        result.addProperty("status", 0);
        result.addProperty("credits", u.credits);
        return ok(result);
    }
}
