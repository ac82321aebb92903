/*
 * Stand-in of the shop's API server, for development and tests only; it is not the real server.
 * It answers the app's Retrofit calls under /api/b/ (net/http/api/HttpApi.kt) from in-memory state
 * seeded by /shop-data.json on the class path, and keeps what the Aliyun OSS SDK uploads to it
 * (path-style PUT /{bucket}/{objectKey}) so that a GET of the same path serves it back.
 *
 * Shapes: entity endpoints return the entity's JSON object; list endpoints {"data": [...], "total": n};
 * endpoints typed String a text/plain message. Errors: 400 with a text/plain message the app shows
 * as is, 401 without a session cookie (only pub/login, app/auth/wx, latestversion and OSS are open).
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static final String API = "/api/b/", BUCKET = "czyp", OSS_DIR = "logo/", COOKIE = "sid";
    private static final long MINUTE = 60000L, DAY = 24 * 60 * MINUTE;
    /** Seed keys holding minutes relative to server start; "time" (express steps) becomes text. */
    private static final Set<String> TIME_KEYS = new HashSet<>(Arrays.asList(
            "ct", "mt", "pt", "dt", "rt", "st", "ot", "sell_time", "start_time", "end_time", "cancel_time"));
    /** Withdrawal bounds in cents (as CashActivity checks them) and withdrawals allowed per day. */
    private static final int CASH_MIN = 100, CASH_MAX = 500000, CASH_PER_DAY = 3;

    private final long started = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject db;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ApiServer(HttpServer server) {
        this.server = server;
        InputStream in = ApiServer.class.getResourceAsStream("/shop-data.json");
        if (in == null) throw new IllegalStateException("/shop-data.json is not on the class path");
        db = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        absolutize(db);
        normalize();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) { return start("127.0.0.1", port); }

    public static ApiServer start(String bindAddress, int port) {
        try {
            return new ApiServer(HttpServer.create(new InetSocketAddress(bindAddress, port), 0));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in API server", e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** The host root, e.g. "http://127.0.0.1:8080"; the API is under baseUrl() + "/api/b/". */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port [bindAddress]], defaults 8080 and 127.0.0.1. Runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        final ApiServer s = start(args.length > 1 ? args[1] : "127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in shop API server: " + s.baseUrl() + API + " (Ctrl+C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ HTTP plumbing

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
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Req {
        final String method, path, host, sid, contentType;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        final List<String> args = new ArrayList<>();
        String[] seg = new String[0];

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            host = ex.getRequestHeaders().getFirst("Host");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = bytes(ex.getRequestBody());
            parse(ex.getRequestURI().getRawQuery());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            String id = null;
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            for (String line : cookies == null ? Collections.<String>emptyList() : cookies) {
                for (String c : line.split(";")) if (c.trim().startsWith(COOKIE + "=")) id = c.trim().substring(COOKIE.length() + 1);
            }
            sid = id;
            if (path.startsWith(API)) seg = path.substring(API.length()).replaceAll("/+$", "").split("/");
        }

        private void parse(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        /** Matches method and path; each "*" matches one segment, kept in args. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) return false;
            args.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) args.add(seg[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            return true;
        }

        int arg(int i) { return toInt(args.get(i)); }
        boolean has(String name) { return params.containsKey(name); }
        String p(String name) { return has(name) ? params.get(name).trim() : ""; }
        int i(String name, int def) { return p(name).isEmpty() ? def : toInt(p(name)); }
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
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private Reply list(List<JsonObject> all) { return json(obj("data", array(all), "total", all.size())); }

    /** One page (page counts from 1, limit defaults to 10) and the total before paging. */
    private Reply page(List<JsonObject> all, Req r) {
        int page = Math.max(1, r.i("page", 1)), limit = r.i("limit", 10) > 0 ? r.i("limit", 10) : 10;
        long from = (long) (page - 1) * limit;
        List<JsonObject> part = from >= all.size() ? none() : all.subList((int) from, (int) Math.min(all.size(), from + limit));
        return json(obj("data", array(part), "total", all.size()));
    }

    // ------------------------------------------------------------------ routes

    private Reply api(Req r) {
        if (r.is("POST", "pub/login")) {
            JsonObject account = account(r.p("mobile"));
            if (r.p("mobile").isEmpty() || r.p("password").isEmpty()) throw new Fail(400, "请输入手机号和密码");
            if (account == null || !s(account, "password").equals(r.p("password"))) throw new Fail(400, "手机号或密码错误");
            return startSession(account);
        }
        if (r.is("POST", "app/auth/wx")) {
            // Any non-empty code signs in the seeded wechat_mobile account and nothing contacts
            // WeChat, whose real codes are single-use and expire.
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
        if (r.is("GET", "home")) return json(obj("ocount", withStatus(shop, 3).size(), "info", info));
        if (r.is("GET", "home/info")) return json(info);
        if (r.is("POST", "home/info")) {
            if (r.has("name") && r.p("name").isEmpty()) throw new Fail(400, "请填写店铺名称");
            if (r.p("name").length() > 20) throw new Fail(400, "店铺名称不能超过20个字");
            if (r.p("notice").length() > 200) throw new Fail(400, "店铺公告不能超过200个字");
            for (String k : new String[]{"logo", "name", "cover", "notice"}) if (r.has(k)) info.addProperty(k, r.p(k));
            return Reply.text(200, "保存成功");
        }
        if (r.is("GET", "aliyun/oss/sts")) return json(ossToken(r));
        if (r.is("GET", "home/cate")) return list(objs(db.getAsJsonArray("categories")));
        if (r.is("GET", "home/goods")) return page(goods(shop, r.i("cate", 0), null), r);
        if (r.is("GET", "home/goods/*")) return json(product(good(r.arg(0)), shop));
        if (r.is("GET", "home/search/goods")) {
            if (r.p("name").isEmpty()) return page(none(), r);
            recordSearch(shop, r.p("name"));
            return page(goods(shop, r.i("cate", 0), r.p("name")), r);
        }
        if (r.is("GET", "home/recently/search")) return list(objs(shop.getAsJsonArray("searches")));
        if (r.is("DELETE", "home/recently/search")) {
            shop.add("searches", new JsonArray());
            return Reply.text(200, "已清空搜索记录");
        }
        if (r.is("GET", "v1/home/goods/pick")) {
            List<JsonObject> picked = new ArrayList<>();
            for (JsonElement id : shop.getAsJsonArray("picks")) picked.add(product(good(id.getAsInt()), shop));
            return list(picked);
        }
        if (r.is("POST", "v1/home/goods/pick/*")) return pick(shop, good(r.arg(0)), true);
        if (r.is("DELETE", "v1/home/goods/pick/*")) return pick(shop, good(r.arg(0)), false);
        if (r.is("GET", "v1/home/discount/*")) return json(discount(r.arg(0), shop));
        if (r.is("GET", "v1/home/prod/*")) {
            JsonObject tag = byId(db.getAsJsonArray("tags"), r.arg(0));
            if (tag == null) throw new Fail(400, "标签不存在");
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement pid : tag.getAsJsonArray("items")) items.add(product(good(pid.getAsInt()), shop));
            return json(set(tag.deepCopy(), "items", array(items)));
        }
        // orders: the tabs ask for status 3 (paid), 4 (delivered), 1 (created), 5 (received), 6 (refunded)
        if (r.is("GET", "home/overview/order")) {
            return json(obj("paid", withStatus(shop, 3).size(), "delivered", withStatus(shop, 4).size(),
                    "created", withStatus(shop, 1).size(), "received", withStatus(shop, 5).size(), "refunded", withStatus(shop, 6).size()));
        }
        if (r.is("GET", "home/order")) return page(orders(shop, r.i("status", 0), r.p("search"), 0), r);
        if (r.is("GET", "home/order/*")) return json(orderOut(order(shop, r.arg(0))));
        if (r.is("GET", "home/order/*/express")) return list(expresses(order(shop, r.arg(0))));
        if (r.is("GET", "home/order/*/item/*/refund/process")) return list(refunds(order(shop, r.arg(0)), r.arg(1)));
        // customers
        if (r.is("GET", "home/overview/user")) {
            int fresh = 0, starred = 0;
            List<JsonObject> all = customers(shop);
            for (JsonObject c : all) {
                fresh += isNew(c) ? 1 : 0;
                starred += b(c, "star") ? 1 : 0;
            }
            return json(obj("user_total", all.size(), "new_user_total", fresh, "major_user_total", starred));
        }
        if (r.is("GET", "home/user")) return page(customerList(shop, r), r);
        if (r.is("GET", "home/star/user")) {
            List<JsonObject> starred = new ArrayList<>();
            for (JsonObject c : customers(shop)) if (b(c, "star")) starred.add(c);
            return page(starred, r);
        }
        if (r.is("GET", "home/user/*")) {
            int max = 0;
            List<JsonObject> paid = paidOrders(shop, r.arg(0));
            for (JsonObject o : paid) max = Math.max(max, i(o, "total_price"));
            return json(obj("user", customerOut(shop, customer(shop, r.arg(0))), "max_price", max, "order_count", paid.size()));
        }
        if (r.is("POST", "home/user/*/memo")) {
            if (r.p("memo").length() > 100) throw new Fail(400, "备注不能超过100个字");
            return json(customerOut(shop, set(customer(shop, r.arg(0)), "memo", r.p("memo"))));
        }
        if (r.is("POST", "home/user/*/star")) {
            JsonObject c = customer(shop, r.arg(0));
            return json(customerOut(shop, set(c, "star", !b(c, "star"))));
        }
        if (r.is("GET", "home/user/*/order")) {
            customer(shop, r.arg(0));
            return page(orders(shop, 0, "", r.arg(0)), r);
        }
        // income and withdrawals
        if (r.is("GET", "home/profit/overview")) return json(incomeOverview(shop));
        if (r.is("GET", "home/profit/list")) return page(incomes(shop), r);
        if (r.is("GET", "home/cash")) return page(sorted(copies(shop.getAsJsonArray("cash"), "spid", i(info, "id")), "ct"), r);
        // "exceed": today's withdrawals are used up
        if (r.is("GET", "home/add/cash/check")) return json(obj("cash", cashable(shop), "exceed", !cashAllowedToday(shop)));
        if (r.is("POST", "home/add/cash")) return addCash(shop, r.i("amount", 0));
        throw new Fail(404, "没有这个接口：" + r.method + " " + r.path);
    }

    private Reply startSession(JsonObject account) {
        String sid = hex(16);
        sessions.put(sid, account);
        Reply reply = json(obj("id", i(account, "id"), "mobile", s(account, "mobile"), "nickname", s(account, "nickname"),
                "status", i(account, "shop_id") > 0 ? 2 : 1));
        reply.headers.put("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
        return reply;
    }

    private JsonObject account(String mobile) {
        for (JsonObject a : objs(db.getAsJsonArray("accounts"))) if (s(a, "mobile").equals(mobile)) return a;
        return null;
    }

    private JsonObject shop(int id) {
        for (JsonObject s : objs(db.getAsJsonArray("shops"))) if (id > 0 && i(s.getAsJsonObject("info"), "id") == id) return s;
        return null;
    }

    /** The Invitee of an invite code: a listed inviter, or a shop by its own invite_code. */
    private JsonObject inviter(String code) {
        for (JsonObject i : objs(db.getAsJsonArray("inviters"))) {
            if (s(i, "code").equalsIgnoreCase(code.trim())) return obj("name", s(i, "name"), "logo", s(i, "logo"));
        }
        for (JsonObject shop : objs(db.getAsJsonArray("shops"))) {
            JsonObject info = shop.getAsJsonObject("info");
            if (s(info, "invite_code").equalsIgnoreCase(code.trim())) return obj("name", s(info, "name"), "logo", s(info, "logo"));
        }
        throw new Fail(400, "邀请码不存在，请确认后重新输入");
    }

    /** Opens an empty shop at once (no payment to wait for) and answers with OpenShop. */
    private Reply openShop(JsonObject account, String code) {
        if (i(account, "shop_id") > 0) throw new Fail(400, "该账号已开通店铺");
        if (code.isEmpty()) throw new Fail(400, "请输入邀请码");
        inviter(code);
        int id = 1;
        for (JsonObject s : objs(db.getAsJsonArray("shops"))) id = Math.max(id, i(s.getAsJsonObject("info"), "id") + 1);
        long now = System.currentTimeMillis();
        JsonObject info = obj("id", id, "name", "", "logo", "", "cover", "", "notice", "",
                "invite_code", "CZ" + (1000 + random.nextInt(9000)) + id, "ot", now, "status", 1);
        db.getAsJsonArray("shops").add(obj("info", info, "invited_by", code, "picks", new JsonArray(), "searches", new JsonArray(),
                "customers", new JsonArray(), "orders", new JsonArray(), "incomes", new JsonArray(), "cash", new JsonArray()));
        account.addProperty("shop_id", id);
        String timestamp = String.valueOf(now / 1000);
        // These payment fields are made up here rather than returned by WeChat Pay, so the WeChat
        // SDK cannot complete a payment with them.
        JsonObject pay = obj("appid", "wx00000000czypstub", "partnerid", "1900000109", "prepayid", "wx" + timestamp + hex(8),
                "package", "Sign=WXPay", "noncestr", hex(16), "timestamp", timestamp);
        set(pay, "sign", md5(gson.toJson(pay).getBytes(StandardCharsets.UTF_8)));
        // The sign is an uppercase MD5 of this object's JSON, not a WeChat Pay signature made with
        // a merchant key.
        JsonObject order = obj("id", 90000 + id, "code", "KD" + timestamp + id, "amount", i(db, "open_shop_price"), "status", 2, "ct", now);
        return json(obj("app_token", pay, "open_order", order));
    }

    /** An STS token for this server's OSS part; the endpoint is the host the app reached us at. */
    private JsonObject ossToken(Req r) {
        String endpoint = r.host != null && !r.host.isEmpty() ? "http://" + r.host : baseUrl();
        // The key, secret and token are random and oss() never checks them, whereas OSS verifies
        // the credentials that STS issues.
        JsonObject token = obj("access_key_id", "STS." + hex(8), "access_key_secret", hex(16), "security_token", hex(32),
                "expire", System.currentTimeMillis() / 1000 + 3600);
        return obj("endpoint", endpoint, "bucket", BUCKET, "dir", OSS_DIR, "key", hex(12),
                "base_url", endpoint + "/" + BUCKET + "/" + OSS_DIR, "token", token);
    }

    /** The OSS part, no session needed: PUT /{bucket}/{key} stores, GET serves it back (or the seeded oss/{key}). */
    private Reply oss(Req r) throws IOException {
        String key = r.path.substring(1);
        // GET /czyp/ gets 404 here, while OSS would list the bucket's objects.
        if (!key.startsWith(BUCKET + "/") || key.length() == BUCKET.length() + 1) throw new Fail(404, "Not found");
        // No Authorization or security-token check: any PUT is stored, where OSS answers 403 to a
        // request that is not signed with valid credentials.
        if (r.method.equals("PUT")) {
            objects.put(key, r.body);
            objectTypes.put(key, r.contentType != null ? r.contentType : "application/octet-stream");
            Reply reply = new Reply(200, null, new byte[0]);
            reply.headers.put("ETag", "\"" + md5(r.body) + "\"");
            reply.headers.put("x-oss-request-id", hex(12));
            return reply;
        }
        if (r.method.equals("GET") && objects.containsKey(key)) return new Reply(200, objectTypes.get(key), objects.get(key));
        InputStream seeded = r.method.equals("GET") ? ApiServer.class.getResourceAsStream("/oss/" + key) : null;
        // Seeded objects are always served as image/png, whatever their content; OSS returns the
        // type stored with the object.
        if (seeded != null) return new Reply(200, "image/png", bytes(seeded));
        // Errors here are text/plain, while OSS answers with an XML error body (NoSuchKey for a
        // missing object); HEAD and DELETE, which OSS supports, get 405 here.
        throw new Fail(r.method.equals("GET") ? 404 : 405, "Not found");
    }

    // ------------------------------------------------------------------ goods

    private JsonObject good(int id) {
        JsonObject g = byId(db.getAsJsonArray("goods"), id);
        if (g == null) throw new Fail(400, "商品不存在或已下架");
        return g;
    }

    /** Goods of a category (a parent's include its children's), with a name containing word if given. */
    private List<JsonObject> goods(JsonObject shop, int cate, String word) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : objs(db.getAsJsonArray("goods"))) {
            JsonObject[] cat = category(Integer.parseInt(s(g, "catId")));
            if (cate > 0 && i(cat[0], "id") != cate && i(cat[1], "id") != cate) continue;
            if (word != null && !s(g, "name").toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) continue;
            out.add(product(g, shop));
        }
        return out;
    }

    /** {category, its parent}; either may be null. */
    private JsonObject[] category(int id) {
        for (JsonObject top : objs(db.getAsJsonArray("categories"))) {
            if (i(top, "id") == id) return new JsonObject[]{top, null};
            for (JsonObject child : objs(top.getAsJsonArray("categories"))) if (i(child, "id") == id) return new JsonObject[]{child, top};
        }
        return new JsonObject[2];
    }

    /** A stored good as the app's Product: joined with category, ext refs, running discount, pick. */
    private JsonObject product(JsonObject g, JsonObject shop) {
        long now = System.currentTimeMillis();
        JsonObject p = set(g.deepCopy(), "now", now, "cate", category(Integer.parseInt(s(g, "catId")))[0],
                "is_pick", contains(shop.getAsJsonArray("picks"), i(g, "id")), "seckill_price", s(g, "original_price"));
        JsonObject ext = p.getAsJsonObject("ext");
        set(ext, "service_tag_group", byId(db.getAsJsonArray("service_tag_groups"), i(ext, "service_tag_group_id")),
                "delivery_region", byId(db.getAsJsonArray("delivery_regions"), i(ext, "delivery_region_id")));
        for (JsonObject d : objs(db.getAsJsonArray("discounts"))) {
            if (l(d, "end_time") < now) continue;
            for (JsonObject item : objs(d.getAsJsonArray("items"))) {
                if (i(item, "pid") != i(g, "id")) continue;
                JsonObject di = discountItem(d, item, g);
                set(p, "dis_id", i(d, "id"), "dis_name", s(d, "name"), "dis_start", l(d, "start_time"),
                        "dis_end", l(d, "end_time"), "dis_rate", s(di, "dis_rate"), "discount_item", di);
                if (l(d, "start_time") <= now) p.addProperty("seckill_price", s(di, "seckill_price"));
            }
        }
        return p;
    }

    private JsonObject discountItem(JsonObject d, JsonObject item, JsonObject g) {
        int price = cents(s(g, "original_price")), seckill = i(item, "seckill_price");
        String rate = new BigDecimal(seckill * 10.0 / price).setScale(1, RoundingMode.HALF_UP).toPlainString();
        return obj("id", i(item, "id"), "pid", i(item, "pid"), "did", i(d, "id"), "tp", 1, "count", i(item, "count"), "ct", l(d, "ct"),
                "start_time", l(d, "start_time"), "end_time", l(d, "end_time"), "bend_time", l(d, "start_time"), "dend_time", l(d, "end_time"),
                "original_price", s(g, "original_price"), "seckill_price", yuan(seckill), "dis_rate", rate, "price", price, "discount", seckill);
    }

    private JsonObject discount(int id, JsonObject shop) {
        JsonObject d = byId(db.getAsJsonArray("discounts"), id);
        if (d == null) throw new Fail(400, "活动不存在");
        JsonArray items = new JsonArray();
        for (JsonObject item : objs(d.getAsJsonArray("items"))) {
            JsonObject g = good(i(item, "pid"));
            items.add(set(discountItem(d, item, g), "product", product(g, shop)));
        }
        long now = System.currentTimeMillis();
        return set(d.deepCopy(), "items", items, "count", items.size(),
                "status", now < l(d, "start_time") ? 1 : now <= l(d, "end_time") ? 2 : 3);
    }

    /** CMS blocks named "prod_<id>": the stored ones, else the good's detail text and its images. */
    private List<JsonObject> cmsProd(String name) {
        JsonArray stored = db.getAsJsonObject("cms_prod").getAsJsonArray(name);
        if (stored != null || !name.startsWith("prod_")) return objs(stored);
        JsonObject g = good(toInt(name.substring(5)));
        List<JsonObject> blocks = new ArrayList<>(Collections.singletonList(obj("type", 1, "text", s(g, "detail"))));
        for (JsonElement url : g.getAsJsonArray("images")) blocks.add(obj("type", 2, "url", url, "width", 750, "height", 750));
        return blocks;
    }

    /** Most recent first, one entry per word, counting how often it was searched. */
    private void recordSearch(JsonObject shop, String word) {
        JsonObject entry = obj("value", word, "st", System.currentTimeMillis(), "count", 1);
        JsonArray searches = new JsonArray();
        searches.add(entry);
        for (JsonObject s : objs(shop.getAsJsonArray("searches"))) {
            if (s(s, "value").equals(word)) entry.addProperty("count", i(s, "count") + 1);
            else searches.add(s);
        }
        shop.add("searches", searches);
    }

    /** Sets or clears the shop's pick (newest first); ext.pick counts the shops that picked a good. */
    private Reply pick(JsonObject shop, JsonObject g, boolean on) {
        int id = i(g, "id");
        JsonArray picks = new JsonArray();
        if (on) picks.add(id);
        for (JsonElement e : shop.getAsJsonArray("picks")) if (e.getAsInt() != id) picks.add(e);
        JsonObject ext = g.getAsJsonObject("ext");
        ext.addProperty("pick", Math.max(0, i(ext, "pick") + picks.size() - shop.getAsJsonArray("picks").size()));
        shop.add("picks", picks);
        return Reply.text(200, on ? "已推荐到我的店铺" : "已取消推荐");
    }

    // ------------------------------------------------------------------ orders

    private List<JsonObject> withStatus(JsonObject shop, int status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objs(shop.getAsJsonArray("orders"))) if (i(o, "status") == status) out.add(o);
        return out;
    }

    /** Orders newest first. status 0 = any; word matches order number, receiver or item name; uid 0 = any. */
    private List<JsonObject> orders(JsonObject shop, int status, String word, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objs(shop.getAsJsonArray("orders"))) {
            boolean found = word.isEmpty() || s(o, "code").contains(word) || s(o.getAsJsonObject("addr"), "name").contains(word);
            for (JsonObject item : objs(o.getAsJsonArray("items"))) found |= s(item, "name").contains(word);
            if (found && (status == 0 || i(o, "status") == status) && (uid == 0 || i(o, "uid") == uid)) out.add(orderOut(o));
        }
        return sorted(out, "ct");
    }

    private JsonObject order(JsonObject shop, int id) {
        JsonObject o = byId(shop.getAsJsonArray("orders"), id);
        if (o == null) throw new Fail(400, "订单不存在");
        return o;
    }

    private JsonObject orderOut(JsonObject o) {
        JsonObject out = set(o.deepCopy(), "now", System.currentTimeMillis());
        out.remove("parcels");
        out.remove("refunds");
        return out;
    }

    private List<JsonObject> expresses(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject parcel : objs(o.getAsJsonArray("parcels"))) {
            JsonArray items = new JsonArray();
            for (JsonObject item : objs(o.getAsJsonArray("items"))) if (contains(parcel.getAsJsonArray("items"), i(item, "id"))) items.add(item);
            out.add(obj("name", s(parcel, "name"), "num", s(parcel, "num"), "deliverystatus", s(parcel, "deliverystatus"),
                    "list", parcel.get("list"), "oi_list", items));
        }
        return out;
    }

    /** The refund steps of one order item, newest first. */
    private List<JsonObject> refunds(JsonObject o, int itemId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : objs(o.getAsJsonArray("refunds"))) {
            if (i(f, "order_item_id") == itemId) {
                out.add(set(f.deepCopy(), "ocode", s(o, "code"), "user_id", i(o, "uid"), "mt", l(f, "ct"), "now", System.currentTimeMillis()));
            }
        }
        return sorted(out, "ct");
    }

    // ------------------------------------------------------------------ customers

    private JsonObject customer(JsonObject shop, int uid) {
        for (JsonObject c : objs(shop.getAsJsonArray("customers"))) if (i(c, "uid") == uid) return c;
        throw new Fail(400, "客户不存在");
    }

    private List<JsonObject> customers(JsonObject shop) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : objs(shop.getAsJsonArray("customers"))) out.add(customerOut(shop, c));
        return out;
    }

    /** Paid orders (3 paid, 4 delivered, 5 received) of one customer: what the customer figures count. */
    private List<JsonObject> paidOrders(JsonObject shop, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objs(shop.getAsJsonArray("orders"))) {
            if (i(o, "uid") == uid && i(o, "status") >= 3 && i(o, "status") <= 5) out.add(o);
        }
        return out;
    }

    private JsonObject customerOut(JsonObject shop, JsonObject c) {
        long amount = 0, first = 0, last = 0;
        List<JsonObject> paid = paidOrders(shop, i(c, "uid"));
        for (JsonObject o : paid) {
            amount += i(o, "total_price");
            first = first == 0 ? l(o, "pt") : Math.min(first, l(o, "pt"));
            last = Math.max(last, l(o, "pt"));
        }
        JsonObject out = set(c.deepCopy(), "spid", i(shop.getAsJsonObject("info"), "id"), "total_amount", amount,
                "total_time", paid.size(), "first_time", first, "last_time", last, "mt", Math.max(l(c, "ct"), last));
        out.remove("addr");
        return out;
    }

    /** A new customer became one in the last 7 days. */
    private boolean isNew(JsonObject c) { return l(c, "ct") >= System.currentTimeMillis() - 7 * DAY; }

    /** is_new; search in nickname or memo; sort 1 amount, 2 count, 3 last time (else join time); order asc|desc (default). */
    private List<JsonObject> customerList(JsonObject shop, Req r) {
        List<JsonObject> out = new ArrayList<>();
        String word = r.p("search");
        for (JsonObject c : customers(shop)) {
            if ("true".equals(r.p("is_new")) && !isNew(c)) continue;
            if (word.isEmpty() || s(c, "nickname").contains(word) || s(c, "memo").contains(word)) out.add(c);
        }
        int sort = r.i("sort", 0);
        final String key = sort == 1 ? "total_amount" : sort == 2 ? "total_time" : sort == 3 ? "last_time" : "ct";
        final int sign = "asc".equalsIgnoreCase(r.p("order")) ? 1 : -1;
        Collections.sort(out, (a, b) -> sign * (l(a, key) != l(b, key) ? Long.compare(l(a, key), l(b, key))
                : Integer.compare(i(a, "uid"), i(b, "uid"))));
        return out;
    }

    // ------------------------------------------------------------------ income and withdrawals

    /** Newest first: each paid order's profit, its reversal once refunded, and the seed's other income. */
    private List<JsonObject> incomes(JsonObject shop) {
        int spid = i(shop.getAsJsonObject("info"), "id");
        List<JsonObject> out = copies(shop.getAsJsonArray("incomes"), "spid", spid);
        for (JsonObject o : objs(shop.getAsJsonArray("orders"))) {
            if (i(o, "status") < 3 || l(o, "pt") == 0) continue;
            JsonObject item = o.getAsJsonArray("items").get(0).getAsJsonObject();
            JsonObject x = obj("spid", spid, "oid", i(o, "id"), "ocode", s(o, "code"), "pid", i(item, "pid"),
                    "name", s(item, "name"), "img", s(item, "img"));
            out.add(set(x.deepCopy(), "id", i(o, "id") * 10 + 1, "amount", i(o, "profit"), "ct", l(o, "pt"), "remark", "销售收益"));
            if (i(o, "status") == 6) {
                out.add(set(x, "id", i(o, "id") * 10 + 2, "amount", -i(o, "profit"), "ct", l(o, "mt"), "remark", "订单退款，收益扣回"));
            }
        }
        return sorted(out, "ct");
    }

    private static int sum(List<JsonObject> list, String key) {
        int total = 0;
        for (JsonObject o : list) total += i(o, key);
        return total;
    }

    /** Withdrawable: the balance less the profit of orders not received yet (status 3 and 4). */
    private int cashable(JsonObject shop) {
        int frozen = sum(withStatus(shop, 3), "profit") + sum(withStatus(shop, 4), "profit");
        return Math.max(0, sum(incomes(shop), "amount") - sum(objs(shop.getAsJsonArray("cash")), "amount") - frozen);
    }

    private boolean cashAllowedToday(JsonObject shop) {
        int today = 0;
        for (JsonObject c : objs(shop.getAsJsonArray("cash"))) today += l(c, "ct") >= dayStart(0) ? 1 : 0;
        return today < CASH_PER_DAY;
    }

    private JsonObject incomeOverview(JsonObject shop) {
        List<JsonObject> incomes = incomes(shop);
        int income = sum(incomes, "amount"), cashed = sum(objs(shop.getAsJsonArray("cash")), "amount");
        JsonArray week = new JsonArray();
        for (int d = 6; d >= 0; d--) {
            int profit = 0;
            for (JsonObject x : incomes) profit += l(x, "ct") >= dayStart(d) && l(x, "ct") < dayStart(d - 1) ? i(x, "amount") : 0;
            week.add(obj("day", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(dayStart(d))), "profit", profit));
        }
        return obj("income", income, "cashed", cashed, "balance", income - cashed, "cash", cashable(shop), "week_profit", week);
    }

    private Reply addCash(JsonObject shop, int amount) {
        if (amount < CASH_MIN) throw new Fail(400, "单次提现金额不能少于1元");
        if (amount > CASH_MAX) throw new Fail(400, "单次提现金额不能超过5000元");
        if (!cashAllowedToday(shop)) throw new Fail(400, "今日提现次数已达上限，请明天再试");
        if (amount > cashable(shop)) throw new Fail(400, "提现金额超过可提现余额");
        JsonArray cash = shop.getAsJsonArray("cash");
        int id = 1;
        for (JsonObject c : objs(cash)) id = Math.max(id, i(c, "id") + 1);
        long now = System.currentTimeMillis();
        cash.add(obj("id", id, "amount", amount, "status", 1, "remark", "提现至微信零钱，处理中", "ct", now, "mt", now));
        return Reply.text(200, "提现申请已提交，预计1-3个工作日到账");
    }

    // ------------------------------------------------------------------ seed

    /**
     * Seed times are minutes from server start: made epoch milliseconds, express step times text;
     * seed paths of the OSS part ("/czyp/...") made URLs on this server.
     */
    private void absolutize(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (isSeedPath(a.get(i))) a.set(i, new JsonPrimitive(baseUrl() + a.get(i).getAsString()));
                else absolutize(a.get(i));
            }
        }
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            JsonElement v = x.getValue();
            long at = v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? started + v.getAsLong() * MINUTE : 0;
            if (at != 0 && TIME_KEYS.contains(x.getKey())) x.setValue(new JsonPrimitive(at));
            else if (at != 0 && x.getKey().equals("time")) {
                x.setValue(new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(at))));
            }
            else if (isSeedPath(v)) x.setValue(new JsonPrimitive(baseUrl() + v.getAsString()));
            else absolutize(v);
        }
    }

    private static boolean isSeedPath(JsonElement v) {
        return v.isJsonPrimitive() && v.getAsString().startsWith("/" + BUCKET + "/");
    }

    /** Fills the goods' defaults and what order items and orders take from the goods. */
    private void normalize() {
        for (JsonObject g : objs(db.getAsJsonArray("goods"))) {
            int id = i(g, "id");
            if (!g.has("status")) g.addProperty("status", 1);
            if (!g.has("images")) g.add("images", array(Collections.singletonList(new JsonPrimitive(s(g, "cover")))));
            if (!g.has("skus")) {
                JsonObject sku = obj("id", id * 10 + 1, "spec", "", "price", cents(s(g, "original_price")), "stock", i(g, "stock"));
                g.add("skus", array(Collections.singletonList(sku)));
            }
            Integer discountPrice = null;
            for (JsonObject d : objs(db.getAsJsonArray("discounts"))) {
                for (JsonObject item : objs(d.getAsJsonArray("items"))) if (i(item, "pid") == id) discountPrice = i(item, "seckill_price");
            }
            for (JsonObject sku : objs(g.getAsJsonArray("skus"))) {
                if (!sku.has("seckill_price")) sku.addProperty("seckill_price", discountPrice != null ? discountPrice : i(sku, "price"));
            }
            JsonObject ext = set(g.getAsJsonObject("ext"), "id", id, "pid", id);
            if (!ext.has("max_profit")) ext.addProperty("max_profit", i(ext, "min_profit"));
            if (!ext.has("sell_time")) ext.addProperty("sell_time", l(g, "ct"));
        }
        for (JsonObject shop : objs(db.getAsJsonArray("shops"))) {
            for (JsonObject o : objs(shop.getAsJsonArray("orders"))) normalizeOrder(shop, o);
        }
    }

    private void normalizeOrder(JsonObject shop, JsonObject o) {
        if (!o.has("addr")) o.add("addr", customer(shop, i(o, "uid")).get("addr").deepCopy());
        for (String k : new String[]{"parcels", "refunds"}) if (!o.has(k)) o.add(k, new JsonArray());
        for (String k : new String[]{"remark", "idcard", "cancel_reason"}) if (!o.has(k)) o.addProperty(k, "");
        JsonArray parcels = o.getAsJsonArray("parcels");
        int spid = i(shop.getAsJsonObject("info"), "id"), total = 0, profit = 0, refunding = 0;
        for (JsonObject item : objs(o.getAsJsonArray("items"))) {
            JsonObject g = good(i(item, "pid")), sku = byId(g.getAsJsonArray("skus"), i(item, "skuid"));
            if (sku == null) throw new IllegalStateException("order " + i(o, "id") + " names no sku of good " + i(g, "id"));
            int count = i(item, "count"), price = i(sku, "price"), refund = i(item, "refund_status");
            boolean shipped = false;
            for (JsonObject p : objs(parcels)) shipped |= contains(p.getAsJsonArray("items"), i(item, "id"));
            set(item, "oid", i(o, "id"), "ocode", s(o, "code"), "uid", i(o, "uid"), "spid", spid, "name", s(g, "name"),
                    "spec", s(sku, "spec"), "sku_stock", String.valueOf(i(sku, "stock")), "sku_price", price,
                    "seckill_price", i(sku, "seckill_price"), "total_price", price * count, "product_total_price", price * count,
                    "img", s(g, "cover"), "cover", s(g, "cover"), "status", i(o, "status"), "dev_status", shipped ? 1 : 0,
                    "refund_status", refund, "pt", l(o, "pt"), "dt", l(o, "dt"), "rt", l(o, "rt"));
            total += price * count;
            profit += i(g.getAsJsonObject("ext"), "min_profit") * count;
            refunding += refund == 1 || refund == 2 || refund == 6 ? 1 : 0;
        }
        JsonObject parcel = parcels.size() > 0 ? parcels.get(0).getAsJsonObject() : new JsonObject();
        set(o, "spid", spid, "total_price", total, "product_total_price", total, "share_fee", 0, "profit", profit,
                "refunding_count", refunding, "img", s(o.getAsJsonArray("items").get(0).getAsJsonObject(), "img"),
                "dev_count", parcels.size(), "dev_status", parcels.size() > 0 ? 1 : 0, "is_same_express", parcels.size() <= 1,
                "dev_no", s(parcel, "num"), "dev_name", s(parcel, "name"));
        if (!o.has("mt")) o.addProperty("mt", Math.max(Math.max(l(o, "ct"), l(o, "pt")), Math.max(l(o, "dt"), l(o, "rt"))));
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean, String or null). */
    private static JsonObject obj(Object... kv) { return set(new JsonObject(), kv); }

    private static JsonObject set(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v == null || v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, v.toString());
        }
        return o;
    }

    private static List<JsonObject> none() { return new ArrayList<>(); }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = none();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** Copies of an array's objects, each with one more key. */
    private static List<JsonObject> copies(JsonArray a, String key, Object value) {
        List<JsonObject> out = none();
        for (JsonObject o : objs(a)) out.add(set(o.deepCopy(), key, value));
        return out;
    }

    private static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    private static JsonObject byId(JsonArray a, int id) {
        for (JsonObject o : objs(a)) if (i(o, "id") == id) return o;
        return null;
    }

    private static boolean contains(JsonArray a, int id) {
        for (JsonElement e : a == null ? new JsonArray() : a) if (e.getAsInt() == id) return true;
        return false;
    }

    /** Sorts newest (largest key) first. */
    private static List<JsonObject> sorted(List<JsonObject> list, final String key) {
        Collections.sort(list, (a, b) -> Long.compare(l(b, key), l(a, key)));
        return list;
    }

    private static boolean present(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull(); }
    private static int i(JsonObject o, String k) { return present(o, k) ? o.get(k).getAsInt() : 0; }
    private static long l(JsonObject o, String k) { return present(o, k) ? o.get(k).getAsLong() : 0L; }
    private static String s(JsonObject o, String k) { return present(o, k) ? o.get(k).getAsString() : ""; }
    private static boolean b(JsonObject o, String k) { return present(o, k) && o.get(k).getAsBoolean(); }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数错误：" + s);
        }
    }

    private static int cents(String yuan) { return new BigDecimal(yuan).movePointRight(2).intValue(); }

    private static String yuan(int cents) {
        return new BigDecimal(cents).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
    }

    /** Start of the local day daysAgo days before today (negative: after today). */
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
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
