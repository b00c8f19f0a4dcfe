// Stand-in for the game SDK's servers (its maker's backends are not available), for local runs and
// tests. One HTTP server on 127.0.0.1 serves every path the SDK's clients call: account, game data,
// invites, WeChat login and the share image (/v1/login, /v1/user/..., /v1/wxlogin), the turntable login
// (/v1/wl/login), red envelopes, coins and withdrawals (/re/..., /coin/..., /withdrawal/record), ranking
// (/v1/ranking/...), the shop and WeChat Pay (/v1/item/list, /b/wx, /b/wx/check, /b, /b/check), the event
// report and heartbeat (/v1/report, /v1/heartbeat) and APK downloads (/download/<name>.apk).
// Replies are {"status":"success"|"failure","code":int,"msg":String,"data":…} (code 0 = success), computed
// from the request and the stored state; refusals come with HTTP 200 and another code (404/405 for an
// unknown path or method). State lives in memory per server (GameState), seeded from
// stubs/gameserver/seed.json.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import gameserver.GameState.CoinRecord;
import gameserver.GameState.Envelope;
import gameserver.GameState.Order;
import gameserver.GameState.Score;
import gameserver.GameState.User;
import gameserver.GameState.Withdrawal;

public final class GameServer {
    public static final String DEFAULT_SEED = "stubs/gameserver/seed.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<HttpServer, GameState> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static volatile GameState lastState;
    private static boolean verbose;

    private GameServer() {
    }

    /** Serves http://127.0.0.1:<system property gameserver.port (0 or none: a free port)>/ until killed. */
    public static void main(String[] args) {
        verbose = true;
        HttpServer server = start(Integer.getInteger("gameserver.port", 0));
        System.out.println("gameserver: http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts a server on 127.0.0.1:[port] (0: a free port, read it from getAddress().getPort()). Stop it with stop(0). */
    public static HttpServer start(int port) {
        return start(port, null);
    }

    /**
     * As start(port), seeded from [seedPath]; null means the system property gameserver.seed, else
     * DEFAULT_SEED relative to the working directory, else the class path resource gameserver/seed.json.
     */
    public static HttpServer start(int port, String seedPath) {
        try {
            GameState state = new GameState(readSeed(seedPath));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> {
                try {
                    if (!state.unreachable) handle(state, exchange);
                } finally {
                    exchange.close();
                }
            });
            server.start();
            STATES.put(server, state);
            lastState = state;
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The state of [server] (one started by start). */
    public static GameState state(HttpServer server) {
        return STATES.get(server);
    }

    /** The state of the server started last. */
    public static GameState state() {
        return lastState;
    }

    private static JsonObject readSeed(String seedPath) throws IOException {
        String p = seedPath != null ? seedPath : System.getProperty("gameserver.seed", DEFAULT_SEED);
        Path file = Paths.get(p);
        if (Files.exists(file)) return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/seed.json")) {
            if (in == null) throw new IOException("gameserver seed not found: " + file.toAbsolutePath());
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- plumbing ----

    /** A refused request, answered {"status":"failure","code":code,"msg":msg}. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that is not JSON (the share image, an APK). */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final class Req {
        final String method, path, host;
        final Map<String, List<String>> query;
        final JsonObject body;

        Req(String method, String path, String host, Map<String, List<String>> query, JsonObject body) {
            this.method = method;
            this.path = path;
            this.host = host;
            this.query = query;
            this.body = body;
        }

        String queryParam(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String bodyParam(String name) {
            JsonElement e = body.get(name);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The query's value, else the body's. */
        String param(String name) {
            String v = queryParam(name);
            return v != null ? v : bodyParam(name);
        }

        String base() {
            return "http://" + host;
        }
    }

    private static void handle(GameState state, HttpExchange ex) throws IOException {
        int http = 200;
        Object reply;
        // From the URI's text: a path starting "//" (a base URL ending in "/") would parse as an authority.
        String uri = ex.getRequestURI().toString();
        int qi = uri.indexOf('?');
        String path = (qi < 0 ? uri : uri.substring(0, qi)).replaceAll("/{2,}", "/");
        try {
            Req r = new Req(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Host"),
                    parseQuery(qi < 0 ? null : uri.substring(qi + 1)), parseBody(ex.getRequestBody().readAllBytes()));
            checkSign(r);
            synchronized (state) {
                reply = route(state, r);
            }
        } catch (Refusal e) {
            reply = envelope(e.code, e.getMessage(), null);
            if (e.code == 404 || e.code == 405) http = e.code;
        } catch (Exception e) {
            reply = envelope(500, "server error: " + e, null);
            http = 500;
        }
        byte[] bytes;
        String type;
        if (reply instanceof Raw) {
            bytes = ((Raw) reply).bytes;
            type = ((Raw) reply).type;
        } else {
            bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + http + " "
                    + (reply instanceof Raw ? type + " " + bytes.length + " bytes" : GSON.toJson(reply)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return query;
    }

    private static JsonObject parseBody(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Refusal(-3, "the body is not a JSON object");
    }

    /** A request that carries a sign must carry sha256(key + ":" + uid + ":" + ts), uid "0" when null. */
    private static void checkSign(Req r) {
        boolean inBody = notEmpty(r.bodyParam("sign"));
        String sign = inBody ? r.bodyParam("sign") : r.queryParam("sign");
        if (!notEmpty(sign)) return;
        String key = inBody && r.bodyParam("key") != null ? r.bodyParam("key") : r.queryParam("key");
        String uid = inBody ? r.bodyParam("uid") : r.queryParam("uid");
        String ts = inBody ? r.bodyParam("ts") : r.queryParam("ts");
        if (!sha256(key + ":" + (uid == null ? "0" : uid) + ":" + ts).equals(sign.toLowerCase())) {
            throw new Refusal(-1, "bad sign");
        }
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", code == 0 ? "success" : "failure");
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return envelope(0, "ok", data);
    }

    /** A map of key/value pairs, in order. */
    static Map<String, Object> mapOf(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- the endpoints ----

    private static Object route(GameState st, Req r) {
        String key = r.path.startsWith("/download/") ? "/download/" : r.path;
        switch (key) {
            case "/v1/login": {                     // ToolboxRequester.login
                method(r, "POST");
                return ok(loginData(st, login(st, r)));
            }
            case "/v1/wl/login": {                  // LoginApi.login (turntable)
                method(r, "POST");
                User u = login(st, r);
                JsonObject t = st.seed.getAsJsonObject("turntable");
                return ok(mapOf("userId", u.id, "config", t.get("config"), "nextPriceId", t.get("nextPriceId"),
                        "nextPriceShowType", t.get("nextPriceShowType")));
            }
            case "/v1/user/get": {
                method(r, "GET");
                return ok(mapOf("gameData", user(st, r).gameData));
            }
            case "/v1/user/save": {
                method(r, "POST");
                User u = user(st, r);
                JsonElement data = r.body.get("gameData");
                if (data == null || !data.isJsonObject()) throw new Refusal(-3, "gameData missing");
                u.gameData = data.getAsJsonObject().deepCopy();
                return ok(mapOf("gameData", u.gameData));
            }
            case "/v1/user/parent": {
                method(r, "GET");
                User u = user(st, r);
                if (u.parentId == null) throw new Refusal(-18, "user " + u.id + " has no inviter");
                return ok(profile(st.users.get(u.parentId)));
            }
            case "/v1/user/invite": {
                method(r, "GET");
                User u = user(st, r);
                int pid = toInt(r.queryParam("pid"), 0);
                if (u.parentId != null) throw new Refusal(-17, "user " + u.id + " was already invited by " + u.parentId);
                User parent = st.users.get(pid);
                if (parent == null || pid >= u.id) throw new Refusal(-4, "user " + pid + " cannot invite user " + u.id);
                u.parentId = pid;
                return ok(profile(parent));
            }
            case "/v1/wxlogin": {
                method(r, "POST");
                User u = user(st, r);
                String code = r.bodyParam("code");
                if (!notEmpty(code)) throw new Refusal(-3, "WeChat code missing");
                u.wx = true;
                u.nickName = "wx_" + (code.length() > 8 ? code.substring(0, 8) : code);
                u.sex = 1 + (code.hashCode() & 1);
                u.headUrl = r.base() + "/v1/user/share?uid=" + u.id;
                return ok(mapOf("userId", u.id, "nickName", u.nickName, "sex", u.sex, "headUrl", u.headUrl));
            }
            case "/v1/user/share": {
                method(r, "GET");
                return new Raw("image/png", shareImage(user(st, r).id));
            }
            case "/re/claim":
            case "/coin/claim": {
                method(r, "POST");
                User u = user(st, r);
                String scene = scene(r);
                Envelope e = u.pending.get(scene);
                if (e == null) {                    // a new envelope; a claimed, unopened one is answered again
                    JsonObject rw = st.seed.getAsJsonObject("reward");
                    e = new Envelope();
                    e.id = st.nextId++;
                    e.scene = scene;
                    e.level = toInt(r.bodyParam("appId"), 0);
                    e.amount = rw.get("base").getAsInt() + rw.get("perLevel").getAsInt() * Math.max(e.level, 0);
                    e.group = r.bodyParam("claimUcid") == null ? null : toInt(r.bodyParam("claimUcid"), 0);
                    e.remark = r.bodyParam("orderNo");
                    u.pending.put(scene, e);
                    u.totalNum++;
                }
                return ok(mapOf("openable", true, "multiple", multiple(st), "totalAmount", u.totalAmount,
                        "totalNum", u.totalNum, "level", e.level, "count", e.amount, "balance", u.balance));
            }
            case "/re/open":
            case "/coin/open": {
                method(r, "POST");
                User u = user(st, r);
                String scene = scene(r);
                Envelope e = u.pending.remove(scene);
                if (e == null) throw new Refusal(-5, "no claimed red envelope for scene " + scene + "; claim first");
                u.balance += e.amount;
                u.totalAmount += e.amount;
                u.lastOpened = e;
                st.coinRecord(u, e.amount, "open", "红包 " + scene);
                return ok(mapOf("count", e.amount, "balance", u.balance, "extraMap", mapOf("ucid", e.id, "level", e.level)));
            }
            case "/re/multiple":
            case "/coin/multiple": {
                method(r, "POST");
                User u = user(st, r);
                if (r.bodyParam("ucid") == null) throw new Refusal(-3, "ucid missing");
                Envelope e = u.lastOpened;
                if (e == null || e.multiplied) throw new Refusal(-6, "no opened red envelope to multiply");
                int added = e.amount * (multiple(st) - 1);
                e.amount += added;
                e.multiplied = true;
                u.balance += added;
                u.totalAmount += added;
                st.coinRecord(u, added, "multiple", "红包翻倍 " + e.scene);
                return ok(mapOf("count", e.amount, "balance", u.balance, "extraMap", mapOf("ucid", e.id, "added", added)));
            }
            case "/re/withdrawal":
            case "/coin/withdrawal": {
                method(r, "POST");
                User u = user(st, r);
                int amount = toInt(r.bodyParam("amount"), 0);
                if (amount <= 0) throw new Refusal(-3, "amount missing");
                if (amount > u.balance) throw new Refusal(-8, "amount " + amount + " is over the balance " + u.balance);
                u.balance -= amount;
                Withdrawal w = new Withdrawal();
                w.orderId = "W" + st.nextId++;
                w.amount = amount;
                w.description = notEmpty(r.bodyParam("exchangeId")) ? "提现 " + r.bodyParam("exchangeId") : "提现";
                w.time = System.currentTimeMillis();
                u.withdrawals.add(w);
                st.coinRecord(u, -amount, "withdrawal", w.description);
                return ok(mapOf("orderId", w.orderId, "balance", u.balance));
            }
            case "/coin/withdrawal/info": {
                method(r, "GET");
                User u = user(st, r);
                List<Object> list = new ArrayList<>();
                for (Withdrawal w : u.withdrawals) list.add(mapOf("amount", w.amount, "coin", w.amount, "status", w.status));
                return ok(mapOf("balance", u.balance, "totalCount", u.withdrawals.size(), "withdrawalList", list));
            }
            case "/withdrawal/record": {
                method(r, "GET");
                User u = user(st, r);
                List<Object> list = new ArrayList<>();
                for (Withdrawal w : page(u.withdrawals, r)) {
                    list.add(mapOf("orderId", w.orderId, "status", w.status, "description", w.description,
                            "createTimeStr", time(w.time), "amount", w.amount));
                }
                return ok(list);
            }
            case "/coin/record": {
                method(r, "GET");
                User u = user(st, r);
                List<Object> list = new ArrayList<>();
                for (CoinRecord c : page(u.coinRecords, r)) {
                    list.add(mapOf("createTimeStr", time(c.time), "description", c.description, "amount", c.amount,
                            "id", c.id, "userId", u.id));
                }
                return ok(list);
            }
            case "/coin/received": {
                method(r, "GET");
                User u = user(st, r);
                long id = toLong(r.queryParam("ucid"), -1);
                if (u.unclaimed == null || u.unclaimed.id != id) throw new Refusal(-7, "user " + u.id + " has no reward " + id);
                if (u.unclaimed.endTimestamp < System.currentTimeMillis()) throw new Refusal(-7, "reward " + id + " has expired");
                int amount = u.unclaimed.amount;
                u.balance += amount;
                st.coinRecord(u, amount, "reward", u.unclaimed.desc);
                u.unclaimed = null;
                return ok(mapOf("count", amount, "balance", u.balance));
            }
            case "/v1/ranking/submit": {
                method(r, "POST");
                User u = user(st, r);
                String score = r.param("score");
                if (score == null) throw new Refusal(-3, "score missing");
                Map<Integer, Score> board = board(st, r);
                Score s = board.get(u.id);
                int value = toInt(score, 0);
                if (s == null || value > s.score) {
                    s = new Score();
                    s.score = value;
                    s.time = System.currentTimeMillis();
                    board.put(u.id, s);
                }
                return ok(rankData(st, board, u));
            }
            case "/v1/ranking/get":
            case "/v1/ranking/list": {
                method(r, "GET");
                User u = user(st, r);
                return ok(rankData(st, board(st, r), u));
            }
            case "/v1/item/list": {
                method(r, "GET");
                List<Object> products = new ArrayList<>();
                for (JsonElement p : st.seed.getAsJsonArray("products")) {
                    JsonObject o = p.getAsJsonObject();
                    products.add(mapOf("id", o.get("id"), "amount", o.get("amount"), "detail", o.get("detail"),
                            "item", o.get("item"), "name", o.get("name")));
                }
                return ok(mapOf("products", products));
            }
            case "/b/wx": {
                method(r, "POST");
                Order o = order(st, r, "wx");
                JsonObject wx = st.seed.getAsJsonObject("wxpay");
                String appId = wx.get("appId").getAsString(), partnerId = wx.get("partnerId").getAsString();
                String prepayId = "wx" + System.currentTimeMillis() + o.id;
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
                        + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=" + wx.get("merchantKey").getAsString());
                Map<String, Object> reply = ok(mapOf("recordId", o.id, "productId", o.product.get("id"),
                        "amount", o.product.get("amount")));
                reply.put("payData", mapOf("appId", appId, "partnerId", partnerId, "prepayId", prepayId,
                        "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", timeStamp, "sign", sign, "recordId", o.id));
                return reply;
            }
            case "/b/wx/check": {
                method(r, "GET");
                Order o = st.orders.get(r.queryParam("id"));
                if (o == null || !"wx".equals(o.kind)) throw new Refusal(-10, "unknown order " + r.queryParam("id"));
                if (!o.paid) throw new Refusal(-9, "order " + o.id + " is not paid");
                return ok(o.product.get("gold").getAsInt());
            }
            case "/b": {                            // H5 pay
                method(r, "POST");
                if (!notEmpty(r.bodyParam("channelCode"))) throw new Refusal(-3, "channelCode missing");
                Order o = order(st, r, "h5");
                return ok(mapOf("code", "A001", "mhtOrderNo", o.id, "signUrl", r.base() + "/b/check?orderNo=" + o.id));
            }
            case "/b/check": {
                method(r, "GET");
                Order o = st.orders.get(r.queryParam("orderNo"));
                if (o == null || !"h5".equals(o.kind)) throw new Refusal(-10, "unknown order " + r.queryParam("orderNo"));
                return ok(mapOf("status", o.paid ? 1 : 0, "tradeNo", o.paid ? "T" + o.id : null,
                        "exchangeGoldNum", o.paid ? o.product.get("gold").getAsInt() : 0));
            }
            case "/v1/report": {
                method(r, "POST");
                if (!"event".equalsIgnoreCase(r.bodyParam("mt"))) throw new Refusal(-3, "mt is not \"event\"");
                JsonElement data = r.body.get("data");
                if (data == null || !data.isJsonArray()) throw new Refusal(-3, "data (the event entries) missing");
                int n = 0;
                for (JsonElement e : data.getAsJsonArray()) {
                    if (!e.isJsonObject()) continue;
                    JsonObject entry = e.getAsJsonObject();
                    JsonElement ev = entry.get("ev");
                    st.events.add(new GameState.Event(entry.has("et") ? entry.get("et").getAsString() : null,
                            ev != null && ev.isJsonObject() ? toMap(ev) : new LinkedHashMap<>(),
                            r.queryParam("bucket"), r.queryParam("category"), r.queryParam("debug"), r.bodyParam("ak"), toMap(entry)));
                    n++;
                }
                return ok(mapOf("count", n, "total", st.events.size()));
            }
            case "/v1/heartbeat": {
                method(r, "POST");
                if (!"heartbeat".equalsIgnoreCase(r.bodyParam("mt"))) throw new Refusal(-3, "mt is not \"heartbeat\"");
                String device = firstNonEmpty(r.bodyParam("yldid"), r.bodyParam("aid"), r.bodyParam("oaid"), r.bodyParam("imei"), r.bodyParam("umid"));
                if (device == null) device = "ak:" + r.bodyParam("ak");
                long now = System.currentTimeMillis();
                long atime = st.firstSeen.computeIfAbsent(device, d -> now);
                JsonObject hb = st.seed.getAsJsonObject("heartbeat");
                JsonObject ab = hb.getAsJsonObject("ab_test");
                JsonArray groups = ab.getAsJsonArray("groups");
                int sampling = Math.floorMod(device.hashCode(), 100);
                Map<String, Object> data = mapOf("interval", hb.get("interval"),
                        "debug", "1".equals(r.queryParam("debug")) || hb.get("debug").getAsBoolean(),
                        "atime", atime, "stime", now,
                        "ad_networks", hb.get("ad_networks"), "ad_units", hb.get("ad_units"),
                        "cloud_config", hb.get("cloud_config"),
                        "endpoints", mapOf("event", r.base() + "/v1/report"),
                        "ab_test", mapOf("sampling", sampling, "ab_group", groups.get(sampling % groups.size()).getAsString(),
                                "group_id", ab.get("group_id")),
                        "version_update", st.versionUpdate);
                return ok(data);
            }
            case "/download/": {
                method(r, "GET");
                String name = r.path.substring("/download/".length());
                if (!name.endsWith(".apk") || name.length() <= 4 || name.contains("/")) {
                    throw new Refusal(404, "no such file: " + r.path);
                }
                return new Raw("application/vnd.android.package-archive", apk(name));
            }
            default:
                throw new Refusal(404, "no such path: " + r.path);
        }
    }

    private static void method(Req r, String method) {
        if (!r.method.equals(method)) throw new Refusal(405, r.method + " not allowed on " + r.path + ", use " + method);
    }

    /** The login's user: one per deviceId (else token); -200 when the request has no key or neither. */
    private static User login(GameState st, Req r) {
        if (!notEmpty(r.param("key"))) throw new Refusal(-200, "unusable: no key");
        String identity = firstNonEmpty(r.bodyParam("deviceId"), r.bodyParam("token"));
        if (identity == null) throw new Refusal(-200, "unusable: no deviceId or token");
        return st.login(identity);
    }

    private static Map<String, Object> loginData(GameState st, User u) {
        JsonObject limits = st.seed.getAsJsonObject("dailyLimits");
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        int opens = 0, multiples = 0, withdraws = 0;
        for (CoinRecord c : u.coinRecords) {
            if (c.time < dayStart) continue;
            if (c.kind.equals("open")) opens++;
            if (c.kind.equals("multiple")) multiples++;
            if (c.kind.equals("withdrawal")) withdraws++;
        }
        Map<String, Object> unclaimed = u.unclaimed == null ? null : mapOf("rewardId", u.unclaimed.id,
                "amount", u.unclaimed.amount, "desc", u.unclaimed.desc, "endTimestamp", u.unclaimed.endTimestamp);
        return mapOf("userId", u.id, "accountBalance", u.balance,
                "redEnvelopeConfig", st.seedPart("redEnvelopeConfig"),
                "dailyStatus", mapOf("rewardTimes", opens, "rewardLimit", limits.get("rewardLimit"),
                        "videoTimes", multiples, "videoLimit", limits.get("videoLimit"),
                        "withdrawTimes", withdraws, "withdrawLimit", limits.get("withdrawLimit")),
                "shareConfig", st.seedPart("shareConfig"), "extras", st.seedPart("extras"), "tasks", st.seedPart("tasks"),
                "registerTime", u.registerTime,
                "unclaimedData", unclaimed, "userInfo", u.wx ? userInfo(u) : null, "nickName", u.nickName);
    }

    private static Map<String, Object> userInfo(User u) {
        return mapOf("headimgurl", u.headUrl, "nickname", u.nickName, "userId", u.id, "sex", u.sex);
    }

    /** An inviter: UserInfo's names plus the wxlogin names. */
    private static Map<String, Object> profile(User u) {
        Map<String, Object> m = userInfo(u);
        m.put("nickName", u.nickName);
        m.put("headUrl", u.headUrl);
        return m;
    }

    /** The requesting user: uid from the query, else the body; -2 when unknown. */
    private static User user(GameState st, Req r) {
        String uid = r.param("uid");
        User u = st.users.get(toInt(uid, 0));
        if (u == null) throw new Refusal(-2, "unknown user (uid " + uid + "); log in first");
        return u;
    }

    private static String scene(Req r) {
        String scene = r.bodyParam("taskKey");
        if (!notEmpty(scene)) throw new Refusal(-3, "taskKey (the scene) missing");
        return scene;
    }

    private static int multiple(GameState st) {
        return st.seed.getAsJsonObject("reward").get("multiple").getAsInt();
    }

    /** The newest [pageNum] (from 1) page of [limit] (default 20) items. */
    private static <T> List<T> page(List<T> items, Req r) {
        List<T> newestFirst = new ArrayList<>(items);
        Collections.reverse(newestFirst);
        int limit = Math.max(1, toInt(r.queryParam("limit"), 20));
        int from = (Math.max(1, toInt(r.queryParam("pageNum"), 1)) - 1) * limit;
        return from >= newestFirst.size() ? new ArrayList<>() : newestFirst.subList(from, Math.min(from + limit, newestFirst.size()));
    }

    /**
     * The scores of rankKey (or, without it, the first "key" in the query when there are two, else
     * "key") and rankType; "extra" does not split boards.
     */
    private static Map<Integer, Score> board(GameState st, Req r) {
        String rankKey = r.param("rankKey");
        List<String> keys = r.query.get("key");
        if (rankKey == null) rankKey = keys != null && keys.size() > 1 ? keys.get(0) : r.param("key");
        if (!notEmpty(rankKey)) throw new Refusal(-3, "rankKey missing");
        String rankType = r.param("rankType");
        return st.boards.computeIfAbsent(rankKey + "|" + (rankType == null ? "" : rankType), k -> new HashMap<>());
    }

    /** ranking (0 = no score), score and the top rankList, best score first, earlier first on a tie. */
    private static Map<String, Object> rankData(GameState st, Map<Integer, Score> board, User u) {
        List<Map.Entry<Integer, Score>> sorted = new ArrayList<>(board.entrySet());
        sorted.sort((a, b) -> a.getValue().score != b.getValue().score
                ? Integer.compare(b.getValue().score, a.getValue().score)
                : Long.compare(a.getValue().time, b.getValue().time));
        int size = st.seed.get("rankSize").getAsInt(), ranking = 0, score = 0;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < sorted.size(); i++) {
            User x = st.users.get(sorted.get(i).getKey());
            int s = sorted.get(i).getValue().score;
            if (x.id == u.id) {
                ranking = i + 1;
                score = s;
            }
            if (i < size) {
                list.add(mapOf("nickname", "玩家" + x.id, "headImg", "", "weHeadimgurl", x.wx ? x.headUrl : null,
                        "score", s, "ranking", i + 1, "weNickname", x.wx ? x.nickName : null, "userId", x.id));
            }
        }
        return mapOf("ranking", ranking, "score", score, "rankList", list);
    }

    /** A new shop order for the body's productId (a seeded product), for the body's uid if known. */
    private static Order order(GameState st, Req r, String kind) {
        int productId = toInt(r.bodyParam("productId"), -1);
        JsonObject product = null;
        for (JsonElement p : st.seed.getAsJsonArray("products")) {
            if (p.getAsJsonObject().get("id").getAsInt() == productId) product = p.getAsJsonObject();
        }
        if (product == null) throw new Refusal(-10, "unknown product " + r.bodyParam("productId"));
        Order o = new Order();
        o.id = String.valueOf(st.nextOrder++);
        o.kind = kind;
        o.product = product;
        o.userId = st.users.containsKey(toInt(r.bodyParam("uid"), 0)) ? toInt(r.bodyParam("uid"), 0) : null;
        st.orders.put(o.id, o);
        return o;
    }

    // ---- bytes ----

    /** A 240x240 PNG: a 5x5 mirrored pattern and colour made from the user id. */
    static byte[] shareImage(int userId) {
        byte[] h = sha256Bytes("share:" + userId);
        int fg = 0xFF000000 | ((h[0] & 0xFF) << 16) | ((h[1] & 0xFF) << 8) | (h[2] & 0xFF);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                int cx = (x - 20) / 40, cy = (y - 20) / 40;
                boolean inside = x >= 20 && y >= 20 && x < 220 && y < 220;
                int col = cx > 2 ? 4 - cx : cx;     // mirrored columns
                boolean on = inside && ((h[3 + cy] >> col) & 1) == 1;
                img.setRGB(x, y, on ? fg : 0xFFF4F4F4);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in APK bytes for [name]: a zip-like header, then the name repeated (16 KiB). */
    static byte[] apk(String name) {
        byte[] bytes = new byte[16 * 1024];
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        bytes[0] = 'P';
        bytes[1] = 'K';
        bytes[2] = 3;
        bytes[3] = 4;
        for (int i = 4; i < bytes.length; i++) bytes[i] = n[(i - 4) % n.length];
        return bytes;
    }

    // ---- small helpers ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(JsonElement e) {
        return GSON.fromJson(e, LinkedHashMap.class);
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) if (notEmpty(v)) return v;
        return null;
    }

    private static int toInt(String s, int fallback) {
        try {
            return s == null ? fallback : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long toLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static byte[] sha256Bytes(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String s) {
        return hex(sha256Bytes(s));
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
