/*
 * Stand-in of the shop's API server, for development and tests only; it is not the real server.
 * It answers the app's Retrofit calls under /api/b/ (net/http/api/HttpApi.kt) from in-memory state
 * seeded by /shop-data.json on the class path, and keeps what the Aliyun OSS SDK uploads to it
 * (path-style PUT /{bucket}/{objectKey}) so that GET on the same path serves it back.
 *
 * Response shapes: entity endpoints return the entity's JSON object; list endpoints return
 * {"data": [...], "total": n}; endpoints typed String return a text/plain message; errors are 400
 * with the message as a text/plain body, and 401 without a session cookie.
 */
package com.norvano.czyp.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static final String API = "/api/b/";
    private static final String BUCKET = "czyp";
    private static final String OSS_DIR = "logo/";
    private static final String COOKIE = "sid";
    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** Seed keys holding times in minutes relative to server start. */
    private static final Set<String> TIME_KEYS = new HashSet<String>(Arrays.asList("ct", "mt", "pt", "dt",
            "rt", "st", "ot", "sell_time", "start_time", "end_time", "cancel_time"));
    private static final int CASH_MIN = 100, CASH_MAX = 500000, CASH_PER_DAY = 3;

    private final long started = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject db;
    private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    private final Map<String, String> objectTypes = new HashMap<String, String>();
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(HttpServer server) {
        this.server = server;
        this.db = loadSeed();
        absolutize(db);
        normalize();
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                ApiServer.this.handle(exchange);
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        return start("127.0.0.1", port);
    }

    public static ApiServer start(String host, int port) {
        try {
            return new ApiServer(HttpServer.create(new InetSocketAddress(host, port), 0));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in API server", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Host root, e.g. "http://127.0.0.1:8080"; the app's API lives under baseUrl() + "/api/b/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: ApiServer [port [bindAddress]]; defaults 8080 and 127.0.0.1. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final ApiServer s = start(args.length > 1 ? args[1] : "127.0.0.1", port);
        System.out.println("Stand-in shop API server: " + s.baseUrl() + API + " (Ctrl+C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- request plumbing

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        void send(HttpExchange ex) throws IOException {
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            for (Map.Entry<String, String> h : headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        }
    }

    private static final class Req {
        final String method, path, host, sid, contentType;
        final byte[] body;
        final Map<String, String> params = new HashMap<String, String>();
        String[] seg = new String[0];
        final List<String> args = new ArrayList<String>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            host = ex.getRequestHeaders().getFirst("Host");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = readAll(ex.getRequestBody());
            parseForm(ex.getRequestURI().getRawQuery());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            String id = null;
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(COOKIE)) id = kv[1];
                    }
                }
            }
            sid = id;
            if (path.startsWith(API)) {
                String rest = path.substring(API.length());
                while (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
                seg = rest.split("/");
            }
        }

        private void parseForm(String raw) throws UnsupportedEncodingException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        /** Matches method and path; "*" matches one segment, captured in args. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) return false;
            List<String> found = new ArrayList<String>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) found.add(seg[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            args.clear();
            args.addAll(found);
            return true;
        }

        int arg(int i) {
            return toInt(args.get(i));
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        int i(String name, int def) {
            return p(name).isEmpty() ? def : toInt(p(name));
        }

        static int toInt(String s) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误：" + s);
            }
        }
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                reply = req.path.startsWith(API) ? api(req) : oss(req);
            }
        } catch (Fail f) {
            reply = Reply.text(f.status, f.getMessage());
        } catch (Exception e) {
            reply = Reply.text(500, "服务器内部错误：" + e);
        }
        try {
            reply.send(ex);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** {"data": [...], "total": n} with every element. */
    private Reply list(List<JsonObject> all) {
        JsonObject o = new JsonObject();
        o.add("data", toArray(all));
        o.addProperty("total", all.size());
        return json(o);
    }

    /** One page (page from 1, limit default 10) of all, with the total before paging. */
    private Reply page(List<JsonObject> all, Req r) {
        int page = Math.max(1, r.i("page", 1));
        int limit = r.i("limit", 10);
        if (limit <= 0) limit = 10;
        long from = (long) (page - 1) * limit;
        List<JsonObject> part = from >= all.size() ? Collections.<JsonObject>emptyList()
                : all.subList((int) from, (int) Math.min(all.size(), from + limit));
        JsonObject o = new JsonObject();
        o.add("data", toArray(part));
        o.addProperty("total", all.size());
        return json(o);
    }

    // ---------------------------------------------------------------- the API

    private Reply api(Req r) {
        if (r.is("POST", "pub/login")) {
            JsonObject account = account(r.p("mobile"));
            if (r.p("mobile").isEmpty() || r.p("password").isEmpty()) throw new Fail(400, "请输入手机号和密码");
            if (account == null || !s(account, "password").equals(r.p("password"))) throw new Fail(400, "手机号或密码错误");
            return startSession(account);
        }
        if (r.is("POST", "app/auth/wx")) {
            if (r.p("code").isEmpty()) throw new Fail(400, "微信授权失败，请重试");
            return startSession(account(s(db, "wechat_mobile")));
        }
        if (r.is("GET", "latestversion")) return json(db.get("app_version"));

        JsonObject account = r.sid == null ? null : sessions.get(r.sid);
        if (account == null) throw new Fail(401, "登录已失效，请重新登录");
        if (r.is("GET", "shop/status")) return json(new JsonPrimitive(i(account, "shop_id") > 0 ? 2 : 1));
        if (r.is("GET", "shop/check/*")) return json(inviter(r.args.get(0)));
        if (r.is("POST", "open/shop")) return openShop(account, r.p("invite_code"));
        if (r.is("GET", "cms/page")) return list("home".equals(r.p("name")) ? objs(db.getAsJsonArray("cms_page_home")) : none());
        if (r.is("GET", "cms/service")) return list(objs(db.getAsJsonObject("cms_service").getAsJsonArray(r.p("name"))));
        if (r.is("GET", "cms/prod")) return list(cmsProd(r.p("name")));

        JsonObject shop = shop(i(account, "shop_id"));
        if (shop == null) throw new Fail(400, "请先开通店铺");
        JsonObject info = shop.getAsJsonObject("info");
        // shop and goods
        if (r.is("GET", "home")) {
            JsonObject home = new JsonObject();
            home.addProperty("ocount", ordersWithStatus(shop, 3).size());
            home.add("info", info);
            return json(home);
        }
        if (r.is("GET", "home/info")) return json(info);
        if (r.is("POST", "home/info")) return updateInfo(info, r);
        if (r.is("GET", "aliyun/oss/sts")) return json(ossToken(r));
        if (r.is("GET", "home/cate")) return list(objs(db.getAsJsonArray("categories")));
        if (r.is("GET", "home/goods")) return page(goods(shop, r.i("cate", 0), null), r);
        if (r.is("GET", "home/goods/*")) return json(product(good(r.arg(0)), shop));
        if (r.is("GET", "home/search/goods")) {
            String name = r.p("name");
            if (name.isEmpty()) return page(none(), r);
            recordSearch(shop, name);
            return page(goods(shop, r.i("cate", 0), name), r);
        }
        if (r.is("GET", "home/recently/search")) return list(objs(shop.getAsJsonArray("searches")));
        if (r.is("DELETE", "home/recently/search")) {
            shop.add("searches", new JsonArray());
            return Reply.text(200, "已清空搜索记录");
        }
        if (r.is("GET", "v1/home/goods/pick")) {
            List<JsonObject> picked = new ArrayList<JsonObject>();
            for (JsonElement id : shop.getAsJsonArray("picks")) picked.add(product(good(id.getAsInt()), shop));
            return list(picked);
        }
        if (r.is("POST", "v1/home/goods/pick/*")) return pick(shop, good(r.arg(0)), true);
        if (r.is("DELETE", "v1/home/goods/pick/*")) return pick(shop, good(r.arg(0)), false);
        if (r.is("GET", "v1/home/discount/*")) return json(discount(r.arg(0), shop));
        if (r.is("GET", "v1/home/prod/*")) return json(tag(r.arg(0), shop));
        // orders
        if (r.is("GET", "home/overview/order")) {
            JsonObject o = new JsonObject();
            o.addProperty("paid", ordersWithStatus(shop, 3).size());
            o.addProperty("delivered", ordersWithStatus(shop, 4).size());
            o.addProperty("created", ordersWithStatus(shop, 1).size());
            o.addProperty("received", ordersWithStatus(shop, 5).size());
            o.addProperty("refunded", ordersWithStatus(shop, 6).size());
            return json(o);
        }
        if (r.is("GET", "home/order")) return page(orders(shop, r.i("status", 0), r.p("search"), 0), r);
        if (r.is("GET", "home/order/*")) return json(orderOut(order(shop, r.arg(0))));
        if (r.is("GET", "home/order/*/express")) return list(expresses(order(shop, r.arg(0))));
        if (r.is("GET", "home/order/*/item/*/refund/process")) return list(refunds(order(shop, r.arg(0)), r.arg(1)));
        // customers
        if (r.is("GET", "home/overview/user")) {
            int total = 0, fresh = 0, starred = 0;
            for (JsonObject c : customers(shop)) {
                total++;
                if (isNew(c)) fresh++;
                if (b(c, "star")) starred++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("user_total", total);
            o.addProperty("new_user_total", fresh);
            o.addProperty("major_user_total", starred);
            return json(o);
        }
        if (r.is("GET", "home/user")) return page(customerList(shop, r), r);
        if (r.is("GET", "home/star/user")) {
            List<JsonObject> starred = new ArrayList<JsonObject>();
            for (JsonObject c : customers(shop)) if (b(c, "star")) starred.add(c);
            return page(starred, r);
        }
        if (r.is("GET", "home/user/*")) return json(customerDetail(shop, r.arg(0)));
        if (r.is("POST", "home/user/*/memo")) {
            String memo = r.p("memo");
            if (memo.length() > 100) throw new Fail(400, "备注不能超过100个字");
            customerSeed(shop, r.arg(0)).addProperty("memo", memo);
            return json(customerOut(shop, customerSeed(shop, r.arg(0))));
        }
        if (r.is("POST", "home/user/*/star")) {
            JsonObject c = customerSeed(shop, r.arg(0));
            c.addProperty("star", !b(c, "star"));
            return json(customerOut(shop, c));
        }
        if (r.is("GET", "home/user/*/order")) {
            customerSeed(shop, r.arg(0));
            return page(orders(shop, 0, "", r.arg(0)), r);
        }
        // income and cash
        if (r.is("GET", "home/profit/overview")) return json(incomeOverview(shop));
        if (r.is("GET", "home/profit/list")) return page(incomes(shop), r);
        if (r.is("GET", "home/cash")) return page(cashRecords(shop), r);
        if (r.is("GET", "home/add/cash/check")) {
            JsonObject o = new JsonObject();
            o.addProperty("cash", cashable(shop));
            o.addProperty("exceed", cashAllowedToday(shop));
            return json(o);
        }
        if (r.is("POST", "home/add/cash")) return addCash(shop, r.i("amount", 0));
        throw new Fail(404, "没有这个接口：" + r.method + " " + r.path);
    }

    private Reply startSession(JsonObject account) {
        String sid = hex(16);
        sessions.put(sid, account);
        JsonObject user = new JsonObject();
        user.addProperty("id", i(account, "id"));
        user.addProperty("mobile", s(account, "mobile"));
        user.addProperty("nickname", s(account, "nickname"));
        user.addProperty("status", i(account, "shop_id") > 0 ? 2 : 1);
        Reply reply = json(user);
        reply.headers.put("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
        return reply;
    }

    private JsonObject account(String mobile) {
        for (JsonObject a : objs(db.getAsJsonArray("accounts"))) if (s(a, "mobile").equals(mobile)) return a;
        return null;
    }

    /** The Invitee of an invite code: a listed inviter or a shop (by its own invite_code). */
    private JsonObject inviter(String code) {
        JsonObject invitee = new JsonObject();
        for (JsonObject i : objs(db.getAsJsonArray("inviters"))) {
            if (s(i, "code").equalsIgnoreCase(code.trim())) {
                invitee.addProperty("name", s(i, "name"));
                invitee.addProperty("logo", s(i, "logo"));
                return invitee;
            }
        }
        for (JsonObject shop : objs(db.getAsJsonArray("shops"))) {
            JsonObject info = shop.getAsJsonObject("info");
            if (s(info, "invite_code").equalsIgnoreCase(code.trim())) {
                invitee.addProperty("name", s(info, "name"));
                invitee.addProperty("logo", s(info, "logo"));
                return invitee;
            }
        }
        throw new Fail(400, "邀请码不存在，请确认后重新输入");
    }

    /** Opens a shop right away (there is no payment to wait for) and returns OpenShop. */
    private Reply openShop(JsonObject account, String code) {
        if (i(account, "shop_id") > 0) throw new Fail(400, "该账号已开通店铺");
        if (code.isEmpty()) throw new Fail(400, "请输入邀请码");
        inviter(code);
        int id = 0;
        for (JsonObject s : objs(db.getAsJsonArray("shops"))) id = Math.max(id, i(s.getAsJsonObject("info"), "id"));
        id++;
        long now = System.currentTimeMillis();
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("name", "");
        info.addProperty("logo", "");
        info.addProperty("cover", "");
        info.addProperty("notice", "");
        info.addProperty("invite_code", "CZ" + (1000 + random.nextInt(9000)) + id);
        info.addProperty("ot", now);
        info.addProperty("status", 1);
        JsonObject shop = new JsonObject();
        shop.add("info", info);
        shop.addProperty("invited_by", code);
        for (String k : new String[]{"picks", "searches", "customers", "orders", "incomes", "cash"}) shop.add(k, new JsonArray());
        db.getAsJsonArray("shops").add(shop);
        account.addProperty("shop_id", id);

        String timestamp = String.valueOf(now / 1000);
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "wx00000000czypstub");
        pay.addProperty("partnerid", "1900000109");
        pay.addProperty("prepayid", "wx" + timestamp + hex(8));
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("noncestr", hex(16));
        pay.addProperty("timestamp", timestamp);
        pay.addProperty("sign", md5(gson.toJson(pay)));
        JsonObject order = new JsonObject();
        order.addProperty("id", 90000 + id);
        order.addProperty("code", "KD" + timestamp + id);
        order.addProperty("amount", i(db, "open_shop_price"));
        order.addProperty("status", 2);
        order.addProperty("ct", now);
        JsonObject open = new JsonObject();
        open.add("app_token", pay);
        open.add("open_order", order);
        return json(open);
    }

    private Reply updateInfo(JsonObject info, Req r) {
        if (r.has("name")) {
            if (r.p("name").isEmpty()) throw new Fail(400, "请填写店铺名称");
            if (r.p("name").length() > 20) throw new Fail(400, "店铺名称不能超过20个字");
        }
        if (r.p("notice").length() > 200) throw new Fail(400, "店铺公告不能超过200个字");
        for (String k : new String[]{"logo", "name", "cover", "notice"}) if (r.has(k)) info.addProperty(k, r.p(k));
        return Reply.text(200, "保存成功");
    }

    private JsonObject ossToken(Req r) {
        String endpoint = r.host != null && !r.host.isEmpty() ? "http://" + r.host : baseUrl();
        JsonObject token = new JsonObject();
        token.addProperty("access_key_id", "STS." + hex(8));
        token.addProperty("access_key_secret", hex(16));
        token.addProperty("security_token", hex(32));
        token.addProperty("expire", System.currentTimeMillis() / 1000 + 3600);
        JsonObject o = new JsonObject();
        o.addProperty("endpoint", endpoint);
        o.addProperty("bucket", BUCKET);
        o.addProperty("dir", OSS_DIR);
        o.addProperty("key", hex(12));
        o.addProperty("base_url", endpoint + "/" + BUCKET + "/" + OSS_DIR);
        o.add("token", token);
        return o;
    }

    /** The OSS part: PUT stores, GET serves, both under /{bucket}/; no session needed. */
    private Reply oss(Req r) {
        String key = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        if (!key.startsWith(BUCKET + "/") || key.length() == BUCKET.length() + 1) throw new Fail(404, "Not found");
        if (r.method.equals("PUT")) {
            objects.put(key, r.body);
            objectTypes.put(key, r.contentType != null ? r.contentType : "application/octet-stream");
            Reply reply = new Reply(200, null, new byte[0]);
            reply.headers.put("ETag", "\"" + md5(r.body) + "\"");
            reply.headers.put("x-oss-request-id", hex(12));
            return reply;
        }
        if (r.method.equals("GET") && objects.containsKey(key)) return new Reply(200, objectTypes.get(key), objects.get(key));
        throw new Fail(r.method.equals("GET") ? 404 : 405, "Not found");
    }

    // ---------------------------------------------------------------- goods

    private JsonObject good(int id) {
        for (JsonObject g : objs(db.getAsJsonArray("goods"))) if (i(g, "id") == id) return g;
        throw new Fail(400, "商品不存在或已下架");
    }

    /** Goods of a category (a parent takes its children's) and/or with a name containing word. */
    private List<JsonObject> goods(JsonObject shop, int cate, String word) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject g : objs(db.getAsJsonArray("goods"))) {
            int cat = Integer.parseInt(s(g, "catId"));
            if (cate > 0 && cat != cate && parentOf(cat) != cate) continue;
            if (word != null && !s(g, "name").toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) continue;
            out.add(product(g, shop));
        }
        return out;
    }

    private int parentOf(int cat) {
        for (JsonObject top : objs(db.getAsJsonArray("categories"))) {
            for (JsonObject child : objs(top.getAsJsonArray("categories"))) if (i(child, "id") == cat) return i(top, "id");
        }
        return 0;
    }

    /** The Product JSON of a stored good, joined with its category, ext refs, discount and pick. */
    private JsonObject product(JsonObject g, JsonObject shop) {
        JsonObject p = g.deepCopy();
        int id = i(g, "id"), cat = Integer.parseInt(s(g, "catId"));
        long now = System.currentTimeMillis();
        p.addProperty("now", now);
        for (JsonObject top : objs(db.getAsJsonArray("categories"))) {
            for (JsonObject child : objs(top.getAsJsonArray("categories"))) if (i(child, "id") == cat) p.add("cate", child);
        }
        JsonObject ext = p.getAsJsonObject("ext");
        ext.add("service_tag_group", byId(db.getAsJsonArray("service_tag_groups"), i(ext, "service_tag_group_id")));
        ext.add("delivery_region", byId(db.getAsJsonArray("delivery_regions"), i(ext, "delivery_region_id")));
        p.addProperty("is_pick", contains(shop.getAsJsonArray("picks"), id));
        p.addProperty("seckill_price", s(g, "original_price"));
        for (JsonObject d : objs(db.getAsJsonArray("discounts"))) {
            if (l(d, "end_time") < now) continue;
            for (JsonObject item : objs(d.getAsJsonArray("items"))) {
                if (i(item, "pid") != id) continue;
                JsonObject di = discountItem(d, item, g);
                p.addProperty("dis_id", i(d, "id"));
                p.addProperty("dis_name", s(d, "name"));
                p.addProperty("dis_start", l(d, "start_time"));
                p.addProperty("dis_end", l(d, "end_time"));
                p.addProperty("dis_rate", s(di, "dis_rate"));
                p.add("discount_item", di);
                if (l(d, "start_time") <= now) p.addProperty("seckill_price", s(di, "seckill_price"));
            }
        }
        return p;
    }

    private JsonObject discountItem(JsonObject d, JsonObject item, JsonObject g) {
        int price = cents(s(g, "original_price")), seckill = i(item, "seckill_price");
        JsonObject di = new JsonObject();
        di.addProperty("id", i(item, "id"));
        di.addProperty("pid", i(item, "pid"));
        di.addProperty("did", i(d, "id"));
        di.addProperty("tp", 1);
        di.addProperty("start_time", l(d, "start_time"));
        di.addProperty("end_time", l(d, "end_time"));
        di.addProperty("bend_time", l(d, "start_time"));
        di.addProperty("dend_time", l(d, "end_time"));
        di.addProperty("count", i(item, "count"));
        di.addProperty("ct", l(d, "ct"));
        di.addProperty("original_price", s(g, "original_price"));
        di.addProperty("seckill_price", yuan(seckill));
        di.addProperty("dis_rate", new BigDecimal(seckill * 10.0 / price).setScale(1, RoundingMode.HALF_UP).toPlainString());
        di.addProperty("price", price);
        di.addProperty("discount", seckill);
        return di;
    }

    private JsonObject discount(int id, JsonObject shop) {
        JsonObject d = byId(db.getAsJsonArray("discounts"), id);
        if (d == null) throw new Fail(400, "活动不存在");
        long now = System.currentTimeMillis();
        JsonObject out = d.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonObject item : objs(d.getAsJsonArray("items"))) {
            JsonObject g = good(i(item, "pid"));
            JsonObject di = discountItem(d, item, g);
            di.add("product", product(g, shop));
            items.add(di);
        }
        out.add("items", items);
        out.addProperty("count", items.size());
        out.addProperty("status", now < l(d, "start_time") ? 1 : now <= l(d, "end_time") ? 2 : 3);
        return out;
    }

    private JsonObject tag(int id, JsonObject shop) {
        JsonObject t = byId(db.getAsJsonArray("tags"), id);
        if (t == null) throw new Fail(400, "标签不存在");
        JsonObject out = t.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement pid : t.getAsJsonArray("items")) items.add(product(good(pid.getAsInt()), shop));
        out.add("items", items);
        return out;
    }

    /** CMS blocks of "prod_<id>": the stored ones, else the good's detail text and images. */
    private List<JsonObject> cmsProd(String name) {
        JsonArray stored = db.getAsJsonObject("cms_prod").getAsJsonArray(name);
        if (stored != null) return objs(stored);
        List<JsonObject> blocks = new ArrayList<JsonObject>();
        if (!name.startsWith("prod_")) return blocks;
        JsonObject g = good(Req.toInt(name.substring(5)));
        JsonObject text = new JsonObject();
        text.addProperty("type", 1);
        text.addProperty("text", s(g, "detail"));
        blocks.add(text);
        for (JsonElement url : g.getAsJsonArray("images")) {
            JsonObject img = new JsonObject();
            img.addProperty("type", 2);
            img.addProperty("url", url.getAsString());
            img.addProperty("width", 750);
            img.addProperty("height", 750);
            blocks.add(img);
        }
        return blocks;
    }

    private void recordSearch(JsonObject shop, String word) {
        JsonArray old = shop.getAsJsonArray("searches");
        JsonObject entry = new JsonObject();
        entry.addProperty("value", word);
        entry.addProperty("count", 0);
        JsonArray now = new JsonArray();
        now.add(entry);
        for (JsonObject s : objs(old)) {
            if (s(s, "value").equals(word)) entry.addProperty("count", i(s, "count"));
            else now.add(s);
        }
        entry.addProperty("st", System.currentTimeMillis());
        entry.addProperty("count", i(entry, "count") + 1);
        shop.add("searches", now);
    }

    /** Picks or unpicks a good for the shop; ext.pick counts the shops that picked it. */
    private Reply pick(JsonObject shop, JsonObject g, boolean on) {
        JsonArray picks = shop.getAsJsonArray("picks");
        int id = i(g, "id");
        boolean was = contains(picks, id);
        JsonObject ext = g.getAsJsonObject("ext");
        if (on && !was) {
            JsonArray now = new JsonArray();
            now.add(id);
            now.addAll(picks);
            shop.add("picks", now);
            ext.addProperty("pick", i(ext, "pick") + 1);
        } else if (!on && was) {
            JsonArray now = new JsonArray();
            for (JsonElement e : picks) if (e.getAsInt() != id) now.add(e);
            shop.add("picks", now);
            ext.addProperty("pick", Math.max(0, i(ext, "pick") - 1));
        }
        return Reply.text(200, on ? "已推荐到我的店铺" : "已取消推荐");
    }

    // ---------------------------------------------------------------- orders

    private List<JsonObject> ordersWithStatus(JsonObject shop, int status) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : objs(shop.getAsJsonArray("orders"))) if (i(o, "status") == status) out.add(o);
        return out;
    }

    /** Orders newest first; status 0 = all, word matches code, receiver or item name; uid 0 = all. */
    private List<JsonObject> orders(JsonObject shop, int status, String word, int uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : objs(shop.getAsJsonArray("orders"))) {
            if (status != 0 && i(o, "status") != status) continue;
            if (uid != 0 && i(o, "uid") != uid) continue;
            if (!word.isEmpty() && !matches(o, word)) continue;
            out.add(orderOut(o));
        }
        sortDesc(out, "ct");
        return out;
    }

    private boolean matches(JsonObject o, String word) {
        if (s(o, "code").contains(word) || s(o.getAsJsonObject("addr"), "name").contains(word)) return true;
        for (JsonObject item : objs(o.getAsJsonArray("items"))) if (s(item, "name").contains(word)) return true;
        return false;
    }

    private JsonObject order(JsonObject shop, int id) {
        JsonObject o = byId(shop.getAsJsonArray("orders"), id);
        if (o == null) throw new Fail(400, "订单不存在");
        return o;
    }

    private JsonObject orderOut(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.remove("parcels");
        out.remove("refunds");
        out.addProperty("now", System.currentTimeMillis());
        return out;
    }

    private List<JsonObject> expresses(JsonObject o) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject parcel : objs(o.getAsJsonArray("parcels"))) {
            JsonObject e = new JsonObject();
            e.addProperty("name", s(parcel, "name"));
            e.addProperty("num", s(parcel, "num"));
            e.addProperty("deliverystatus", s(parcel, "deliverystatus"));
            e.add("list", parcel.get("list"));
            JsonArray items = new JsonArray();
            for (JsonObject item : objs(o.getAsJsonArray("items"))) if (contains(parcel.getAsJsonArray("items"), i(item, "id"))) items.add(item);
            e.add("oi_list", items);
            out.add(e);
        }
        return out;
    }

    /** The refund steps of one order item, newest first. */
    private List<JsonObject> refunds(JsonObject o, int itemId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject f : objs(o.getAsJsonArray("refunds"))) {
            if (i(f, "order_item_id") != itemId) continue;
            JsonObject r = f.deepCopy();
            r.addProperty("ocode", s(o, "code"));
            r.addProperty("user_id", i(o, "uid"));
            r.addProperty("mt", l(f, "ct"));
            r.addProperty("now", System.currentTimeMillis());
            out.add(r);
        }
        sortDesc(out, "ct");
        return out;
    }

    // ---------------------------------------------------------------- customers

    private List<JsonObject> customers(JsonObject shop) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : objs(shop.getAsJsonArray("customers"))) out.add(customerOut(shop, c));
        return out;
    }

    private JsonObject customerSeed(JsonObject shop, int uid) {
        for (JsonObject c : objs(shop.getAsJsonArray("customers"))) if (i(c, "uid") == uid) return c;
        throw new Fail(400, "客户不存在");
    }

    /** A Customer with totals over the customer's paid orders (status 3, 4, 5). */
    private JsonObject customerOut(JsonObject shop, JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("addr");
        long amount = 0, first = 0, last = 0;
        int count = 0;
        for (JsonObject o : paidOrders(shop, i(c, "uid"))) {
            amount += i(o, "total_price");
            count++;
            first = first == 0 ? l(o, "pt") : Math.min(first, l(o, "pt"));
            last = Math.max(last, l(o, "pt"));
        }
        out.addProperty("spid", i(shop.getAsJsonObject("info"), "id"));
        out.addProperty("total_amount", amount);
        out.addProperty("total_time", count);
        out.addProperty("first_time", first);
        out.addProperty("last_time", last);
        out.addProperty("mt", Math.max(l(c, "ct"), last));
        return out;
    }

    private List<JsonObject> paidOrders(JsonObject shop, int uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : objs(shop.getAsJsonArray("orders"))) {
            int status = i(o, "status");
            if (i(o, "uid") == uid && status >= 3 && status <= 5) out.add(o);
        }
        return out;
    }

    /** New customer: became one in the last 7 days. */
    private boolean isNew(JsonObject c) {
        return l(c, "ct") >= System.currentTimeMillis() - 7 * DAY;
    }

    /** is_new, search (nickname or memo), sort 1 amount / 2 count / 3 last time, order asc|desc. */
    private List<JsonObject> customerList(JsonObject shop, Req r) {
        boolean onlyNew = "true".equalsIgnoreCase(r.p("is_new"));
        String word = r.p("search");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : customers(shop)) {
            if (onlyNew && !isNew(c)) continue;
            if (!word.isEmpty() && !s(c, "nickname").contains(word) && !s(c, "memo").contains(word)) continue;
            out.add(c);
        }
        int sort = r.i("sort", 0);
        final String key = sort == 1 ? "total_amount" : sort == 2 ? "total_time" : sort == 3 ? "last_time" : "ct";
        final int sign = "asc".equalsIgnoreCase(r.p("order")) ? 1 : -1;
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = Long.compare(l(a, key), l(b, key));
                return sign * (c != 0 ? c : Integer.compare(i(a, "uid"), i(b, "uid")));
            }
        });
        return out;
    }

    private JsonObject customerDetail(JsonObject shop, int uid) {
        JsonObject c = customerSeed(shop, uid);
        int max = 0, count = 0;
        for (JsonObject o : paidOrders(shop, uid)) {
            max = Math.max(max, i(o, "total_price"));
            count++;
        }
        JsonObject d = new JsonObject();
        d.add("user", customerOut(shop, c));
        d.addProperty("max_price", max);
        d.addProperty("order_count", count);
        return d;
    }

    // ---------------------------------------------------------------- income and cash

    /** Income records, newest first: each paid order's profit, its reversal when refunded, extras. */
    private List<JsonObject> incomes(JsonObject shop) {
        int spid = i(shop.getAsJsonObject("info"), "id");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : objs(shop.getAsJsonArray("orders"))) {
            int status = i(o, "status");
            if (status < 3 || l(o, "pt") == 0) continue;
            out.add(income(spid, o, i(o, "id") * 10 + 1, i(o, "profit"), l(o, "pt"), "销售收益"));
            if (status == 6) out.add(income(spid, o, i(o, "id") * 10 + 2, -i(o, "profit"), l(o, "mt"), "订单退款，收益扣回"));
        }
        for (JsonObject e : objs(shop.getAsJsonArray("incomes"))) {
            JsonObject x = e.deepCopy();
            x.addProperty("spid", spid);
            out.add(x);
        }
        sortDesc(out, "ct");
        return out;
    }

    private JsonObject income(int spid, JsonObject o, int id, int amount, long ct, String remark) {
        JsonObject item = o.getAsJsonArray("items").get(0).getAsJsonObject();
        JsonObject x = new JsonObject();
        x.addProperty("id", id);
        x.addProperty("spid", spid);
        x.addProperty("amount", amount);
        x.addProperty("ct", ct);
        x.addProperty("oid", i(o, "id"));
        x.addProperty("ocode", s(o, "code"));
        x.addProperty("pid", i(item, "pid"));
        x.addProperty("name", s(item, "name"));
        x.addProperty("img", s(item, "img"));
        x.addProperty("remark", remark);
        return x;
    }

    private int sum(List<JsonObject> list, String key) {
        int total = 0;
        for (JsonObject o : list) total += i(o, key);
        return total;
    }

    /** Withdrawable: balance less the profit of orders not yet received (status 3, 4). */
    private int cashable(JsonObject shop) {
        int frozen = sum(ordersWithStatus(shop, 3), "profit") + sum(ordersWithStatus(shop, 4), "profit");
        int balance = sum(incomes(shop), "amount") - sum(objs(shop.getAsJsonArray("cash")), "amount");
        return Math.max(0, balance - frozen);
    }

    /** True while today's withdrawals are under the daily limit (the app reads "exceed" so). */
    private boolean cashAllowedToday(JsonObject shop) {
        int today = 0;
        for (JsonObject c : objs(shop.getAsJsonArray("cash"))) if (l(c, "ct") >= dayStart(0)) today++;
        return today < CASH_PER_DAY;
    }

    private JsonObject incomeOverview(JsonObject shop) {
        List<JsonObject> incomes = incomes(shop);
        int income = sum(incomes, "amount"), cashed = sum(objs(shop.getAsJsonArray("cash")), "amount");
        JsonObject o = new JsonObject();
        o.addProperty("income", income);
        o.addProperty("cashed", cashed);
        o.addProperty("balance", income - cashed);
        o.addProperty("cash", cashable(shop));
        JsonArray week = new JsonArray();
        for (int d = 6; d >= 0; d--) {
            long from = dayStart(d), to = dayStart(d - 1);
            int profit = 0;
            for (JsonObject x : incomes) if (l(x, "ct") >= from && l(x, "ct") < to) profit += i(x, "amount");
            JsonObject day = new JsonObject();
            day.addProperty("day", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(from)));
            day.addProperty("profit", profit);
            week.add(day);
        }
        o.add("week_profit", week);
        return o;
    }

    private List<JsonObject> cashRecords(JsonObject shop) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : objs(shop.getAsJsonArray("cash"))) {
            JsonObject x = c.deepCopy();
            x.addProperty("spid", i(shop.getAsJsonObject("info"), "id"));
            out.add(x);
        }
        sortDesc(out, "ct");
        return out;
    }

    private Reply addCash(JsonObject shop, int amount) {
        if (amount < CASH_MIN) throw new Fail(400, "单次提现金额不能少于1元");
        if (amount > CASH_MAX) throw new Fail(400, "单次提现金额不能超过5000元");
        if (!cashAllowedToday(shop)) throw new Fail(400, "今日提现次数已达上限，请明天再试");
        if (amount > cashable(shop)) throw new Fail(400, "提现金额超过可提现余额");
        JsonArray cash = shop.getAsJsonArray("cash");
        int id = 0;
        for (JsonObject c : objs(cash)) id = Math.max(id, i(c, "id"));
        long now = System.currentTimeMillis();
        JsonObject record = new JsonObject();
        record.addProperty("id", id + 1);
        record.addProperty("amount", amount);
        record.addProperty("status", 1);
        record.addProperty("remark", "提现至微信零钱，处理中");
        record.addProperty("ct", now);
        record.addProperty("mt", now);
        cash.add(record);
        return Reply.text(200, "提现申请已提交，预计1-3个工作日到账");
    }

    // ---------------------------------------------------------------- seed

    private static JsonObject loadSeed() {
        InputStream in = ApiServer.class.getResourceAsStream("/shop-data.json");
        if (in == null) throw new IllegalStateException("/shop-data.json is not on the class path");
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                return new Gson().fromJson(reader, JsonObject.class);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /shop-data.json", e);
        }
    }

    /** Turns the seed's relative minutes into epoch milliseconds (express steps into text). */
    private void absolutize(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) absolutize(x);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement v = x.getValue();
                boolean number = v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber();
                if (number && TIME_KEYS.contains(x.getKey())) {
                    x.setValue(new JsonPrimitive(started + v.getAsLong() * MINUTE));
                } else if (number && x.getKey().equals("time")) {
                    Date at = new Date(started + v.getAsLong() * MINUTE);
                    x.setValue(new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(at)));
                } else {
                    absolutize(v);
                }
            }
        }
    }

    /** Fills the defaults of goods and the derived fields of order items and orders. */
    private void normalize() {
        for (JsonObject g : objs(db.getAsJsonArray("goods"))) {
            int id = i(g, "id");
            if (!g.has("status")) g.addProperty("status", 1);
            if (!g.has("images")) {
                JsonArray images = new JsonArray();
                images.add(s(g, "cover"));
                g.add("images", images);
            }
            Integer discountPrice = null;
            for (JsonObject d : objs(db.getAsJsonArray("discounts"))) {
                for (JsonObject item : objs(d.getAsJsonArray("items"))) if (i(item, "pid") == id) discountPrice = i(item, "seckill_price");
            }
            if (!g.has("skus")) {
                JsonObject sku = new JsonObject();
                sku.addProperty("id", id * 10 + 1);
                sku.addProperty("spec", "");
                sku.addProperty("price", cents(s(g, "original_price")));
                sku.addProperty("stock", i(g, "stock"));
                JsonArray skus = new JsonArray();
                skus.add(sku);
                g.add("skus", skus);
            }
            for (JsonObject sku : objs(g.getAsJsonArray("skus"))) {
                if (!sku.has("seckill_price")) sku.addProperty("seckill_price", discountPrice != null ? discountPrice : i(sku, "price"));
            }
            JsonObject ext = g.getAsJsonObject("ext");
            ext.addProperty("id", id);
            ext.addProperty("pid", id);
            if (!ext.has("max_profit")) ext.addProperty("max_profit", i(ext, "min_profit"));
            if (!ext.has("sell_time")) ext.addProperty("sell_time", l(g, "ct"));
        }
        for (JsonObject shop : objs(db.getAsJsonArray("shops"))) {
            for (JsonObject o : objs(shop.getAsJsonArray("orders"))) normalizeOrder(shop, o);
        }
    }

    private void normalizeOrder(JsonObject shop, JsonObject o) {
        int spid = i(shop.getAsJsonObject("info"), "id");
        if (!o.has("addr")) o.add("addr", customerSeed(shop, i(o, "uid")).get("addr").deepCopy());
        if (!o.has("parcels")) o.add("parcels", new JsonArray());
        if (!o.has("refunds")) o.add("refunds", new JsonArray());
        for (String k : new String[]{"remark", "idcard", "cancel_reason"}) if (!o.has(k)) o.addProperty(k, "");
        JsonArray parcels = o.getAsJsonArray("parcels");
        int total = 0, profit = 0, refunding = 0;
        for (JsonObject item : objs(o.getAsJsonArray("items"))) {
            JsonObject g = good(i(item, "pid"));
            JsonObject sku = byId(g.getAsJsonArray("skus"), i(item, "skuid"));
            if (sku == null) throw new IllegalStateException("order " + i(o, "id") + ": no sku " + i(item, "skuid"));
            int count = i(item, "count"), price = i(sku, "price");
            boolean shipped = false;
            for (JsonObject p : objs(parcels)) shipped |= contains(p.getAsJsonArray("items"), i(item, "id"));
            item.addProperty("oid", i(o, "id"));
            item.addProperty("ocode", s(o, "code"));
            item.addProperty("uid", i(o, "uid"));
            item.addProperty("spid", spid);
            item.addProperty("name", s(g, "name"));
            item.addProperty("spec", s(sku, "spec"));
            item.addProperty("sku_stock", String.valueOf(i(sku, "stock")));
            item.addProperty("sku_price", price);
            item.addProperty("seckill_price", i(sku, "seckill_price"));
            item.addProperty("total_price", price * count);
            item.addProperty("product_total_price", price * count);
            item.addProperty("img", s(g, "cover"));
            item.addProperty("cover", s(g, "cover"));
            item.addProperty("status", i(o, "status"));
            item.addProperty("dev_status", shipped ? 1 : 0);
            item.addProperty("refund_status", i(item, "refund_status"));
            for (String k : new String[]{"pt", "dt", "rt"}) item.addProperty(k, l(o, k));
            total += price * count;
            profit += i(g.getAsJsonObject("ext"), "min_profit") * count;
            int rs = i(item, "refund_status");
            if (rs == 1 || rs == 2 || rs == 6) refunding++;
        }
        o.addProperty("spid", spid);
        o.addProperty("total_price", total);
        o.addProperty("product_total_price", total);
        o.addProperty("share_fee", 0);
        o.addProperty("profit", profit);
        o.addProperty("refunding_count", refunding);
        o.addProperty("img", s(o.getAsJsonArray("items").get(0).getAsJsonObject(), "img"));
        o.addProperty("dev_count", parcels.size());
        o.addProperty("dev_status", parcels.size() > 0 ? 1 : 0);
        o.addProperty("is_same_express", parcels.size() <= 1);
        o.addProperty("dev_no", parcels.size() > 0 ? s(parcels.get(0).getAsJsonObject(), "num") : "");
        o.addProperty("dev_name", parcels.size() > 0 ? s(parcels.get(0).getAsJsonObject(), "name") : "");
        if (!o.has("mt")) o.addProperty("mt", Math.max(Math.max(l(o, "ct"), l(o, "pt")), Math.max(l(o, "dt"), l(o, "rt"))));
    }

    private JsonObject shop(int id) {
        if (id <= 0) return null;
        for (JsonObject s : objs(db.getAsJsonArray("shops"))) if (i(s.getAsJsonObject("info"), "id") == id) return s;
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    private static List<JsonObject> none() {
        return new ArrayList<JsonObject>();
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonObject byId(JsonArray a, int id) {
        for (JsonObject o : objs(a)) if (i(o, "id") == id) return o;
        return null;
    }

    private static boolean contains(JsonArray a, int id) {
        if (a != null) for (JsonElement e : a) if (e.getAsInt() == id) return true;
        return false;
    }

    private static void sortDesc(List<JsonObject> list, final String key) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, key), l(a, key));
            }
        });
    }

    private static boolean present(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    private static int i(JsonObject o, String k) {
        return present(o, k) ? o.get(k).getAsInt() : 0;
    }

    private static long l(JsonObject o, String k) {
        return present(o, k) ? o.get(k).getAsLong() : 0L;
    }

    private static String s(JsonObject o, String k) {
        return present(o, k) ? o.get(k).getAsString() : "";
    }

    private static boolean b(JsonObject o, String k) {
        return present(o, k) && o.get(k).getAsBoolean();
    }

    private static int cents(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).intValue();
    }

    private static String yuan(int cents) {
        return new BigDecimal(cents).movePointLeft(2).setScale(2).toPlainString();
    }

    /** Start of the local day `daysAgo` days before today (negative = after). */
    private static long dayStart(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, -daysAgo);
        return c.getTimeInMillis();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data)).toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
