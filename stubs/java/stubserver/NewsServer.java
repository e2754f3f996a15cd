/*
 * A stand-in for the app's news server (https://api.newsapp.example and its h5 host), which can't
 * be had here. It answers every call that com.dallelix.wztt.http.TGHttpClient makes, from in-memory
 * state: users, SMS codes, tokens, articles, videos, favourites, comments, read logs, messages,
 * withdrawal accounts; the h5 host serves a plain page for any path.
 * Categories, articles and videos come from the seed stubserver/seed.json. It speaks HTTPS with the
 * certificate in stubserver/server.p12 (both host names, password newsapp), as a proxy on PORT that
 * answers each CONNECT and ends its TLS itself. The app keeps its host names; the JVM running it
 * points them here with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT and trusts the certificate with
 * -Djavax.net.ssl.trustStore=stubs/resources/stubserver/trust.p12 -Djavax.net.ssl.trustStorePassword=newsapp.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class NewsServer implements HttpHandler {

    static final String API = "https://api.newsapp.example", H5 = "https://h5.newsapp.example";

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Item {
        int id, cat, hits, pics;
        boolean video;
        long time;
        String title, region;
    }

    static class User {
        int id, coin;
        long cash;
        String phone, pwd, nickname = "", sex = "", age = "";
        byte[] head;
        Map<String, String[]> accounts = new HashMap<String, String[]>();
        List<Item> favs = new ArrayList<Item>(), reads = new ArrayList<Item>();
        List<JsonObject> msgs = new ArrayList<JsonObject>();
    }

    static class Comment {
        User user;
        Item item;
        String content;
        long time;
    }

    private HttpServer mServer;
    private SSLContext mTls;
    private ServerSocket mProxy;
    private JsonObject mSeed;
    private String mVersion;
    private final Random mRandom = new Random();
    private final List<Item> mItems = new ArrayList<Item>();
    private final List<User> mUsers = new ArrayList<User>();
    private final List<Comment> mComments = new ArrayList<Comment>();
    private final Map<String, User> mTokens = new HashMap<String, User>(), mRememberTokens = new HashMap<String, User>();
    private final Map<String, String> mLiveCodes = new HashMap<String, String>(), mOutbox = new HashMap<String, String>();
    private int mMsgId;

    public static NewsServer start(int port) throws IOException {
        final NewsServer s = new NewsServer();
        s.load();
        s.mTls = tls();
        s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.mServer.createContext("/", s);
        s.mServer.start();
        s.mProxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon("stub-proxy", new Runnable() {
            @Override
            public void run() {
                while (!s.mProxy.isClosed()) {
                    try {
                        s.tunnel(s.mProxy.accept());
                    } catch (IOException e) {
                        if (!s.mProxy.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return s;
    }

    private static void daemon(String name, Runnable work) {
        Thread t = new Thread(work, name);
        t.setDaemon(true);
        t.start();
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = NewsServer.class.getResourceAsStream("/stubserver/" + name);
        return in != null ? in : new FileInputStream(new File("stubs/resources/stubserver/" + name));
    }

    private static SSLContext tls() throws IOException {
        char[] password = "newsapp".toCharArray();
        try (InputStream in = resource("server.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The proxy, on its own thread for each connection: answers a CONNECT, ends the TLS that
     * follows with the server certificate and passes the plain requests to the HTTP server.
     */
    private void tunnel(final Socket app) {
        daemon("stub-tunnel", new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = app.getInputStream();
                    StringBuilder head = new StringBuilder();
                    for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
                        head.append((char) c);
                    }
                    if (!head.toString().startsWith("CONNECT ")) {
                        app.close();
                        return;
                    }
                    app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    SSLSocket secure = (SSLSocket) mTls.getSocketFactory().createSocket(app, "127.0.0.1", app.getPort(), true);
                    secure.setUseClientMode(false);
                    secure.startHandshake();
                    Socket plain = new Socket("127.0.0.1", mServer.getAddress().getPort());
                    pipe(secure.getInputStream(), plain);
                    pipe(plain.getInputStream(), secure);
                } catch (IOException e) {
                    try {
                        app.close();
                    } catch (IOException closed) {
                        // already closed
                    }
                }
            }
        });
    }

    /** Copies from in to the socket until either end closes, then closes the socket. */
    private static void pipe(final InputStream in, final Socket to) {
        daemon("stub-tunnel", new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    OutputStream out = to.getOutputStream();
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // either end closed
                }
                try {
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("新闻服务替身已运行: 127.0.0.1:" + s.port()
                + " (应用的 JVM 加 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port()
                + " -Djavax.net.ssl.trustStore=stubs/resources/stubserver/trust.p12 -Djavax.net.ssl.trustStorePassword=newsapp)");
    }

    public int port() {
        return mProxy.getLocalPort();
    }

    public void stop() throws IOException {
        mProxy.close();
        mServer.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        return mOutbox.get(phone);
    }

    public synchronized void setVersion(String version) {
        mVersion = version;
    }

    private void load() throws IOException {
        InputStream in = resource("seed.json");
        try {
            mSeed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } finally {
            in.close();
        }
        mVersion = mSeed.get("version").getAsString();
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long midnight = c.getTimeInMillis();
        for (String kind : new String[]{"articles", "videos"}) {
            for (JsonElement e : mSeed.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                Item it = new Item();
                it.video = kind.equals("videos");
                it.id = o.get("id").getAsInt();
                it.cat = o.get("cat").getAsInt();
                it.hits = o.get("h").getAsInt();
                it.pics = it.video ? 1 : o.get("p").getAsInt();
                it.title = o.get("title").getAsString();
                it.region = o.get("region").getAsString();
                int d = o.get("d").getAsInt(), m = o.get("m").getAsInt();
                // d days ago, m minutes before now (today) or before that day's end; today's stay today
                it.time = d == 0 ? Math.max(now - m * 60000L, midnight + m * 1000L)
                        : midnight - (d - 1) * 86400000L - m * 60000L;
                mItems.add(it);
            }
        }
        Collections.sort(mItems, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Long.compare(b.time, a.time);
            }
        });
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String lower = path.toLowerCase();
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                send(ex, 200, "image/png", picture(path));
            } else if (host != null && host.startsWith("h5.")) {
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>H5</title>"
                        + "</head><body><p>新闻服务替身的 H5 页面：" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> p = new HashMap<String, String>();
                form(ex.getRequestURI().getRawQuery(), p);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                form(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
                String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
                for (int i = 2; i + 1 < seg.length; i += 2) {
                    p.put(seg[i], URLDecoder.decode(seg[i + 1].replace("+", "%2B"), "UTF-8"));
                }
                String route = seg.length >= 2 ? seg[0] + "/" + seg[1] : path;
                JsonObject env;
                synchronized (this) {
                    try {
                        env = envelope(1001, "成功", api(route, p));
                    } catch (Fail f) {
                        env = envelope(f.code, f.getMessage(), null);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope(1002, "服务器内部错误", null).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private synchronized byte[] picture(String path) throws IOException {
        if (path.startsWith("/headimg/")) {
            try {
                User u = mUsers.get(Integer.parseInt(path.substring(9, path.lastIndexOf('.'))) - 1);
                if (u.head != null) {
                    return u.head;
                }
            } catch (RuntimeException ignored) {
                // no stored avatar: a plain picture like every other
            }
        }
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                j.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                j.addProperty((String) kv[i], (Number) v);
            } else {
                j.addProperty((String) kv[i], v == null ? "" : v.toString());
            }
        }
        return j;
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        return o("code", code, "msg", msg, "data", data == null ? "" : data);
    }

    static Fail fail(String msg) {
        return new Fail(1002, msg);
    }

    static String fmt(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static String cash(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    static JsonArray page(List<JsonObject> rows, Map<String, String> p, String none) {
        int page = num(p, "page", 0), n = num(p, "num", 10);
        if (page < 0 || n <= 0 || (long) page * n >= rows.size()) {
            throw new Fail(1003, rows.isEmpty() ? none : "没有更多数据了");
        }
        JsonArray a = new JsonArray();
        for (JsonObject r : rows.subList(page * n, Math.min(rows.size(), page * n + n))) {
            a.add(r);
        }
        return a;
    }

    static String pic(Item it, int k) {
        return API + "/pic/" + (it.video ? "v" : "a") + it.id + "_" + k + ".png";
    }

    static JsonArray pics(Item it) {
        JsonArray a = new JsonArray();
        for (int k = 1; k <= it.pics; k++) {
            a.add(pic(it, k));
        }
        return a;
    }

    static String pushDate(Item it) {
        return fmt(it.time, "yyyy-MM-dd HH:mm");
    }

    static String headUrl(User u) {
        return u.head == null ? "" : API + "/headimg/" + u.id + ".png";
    }

    static String shownName(User u) {
        return !u.nickname.isEmpty() ? u.nickname : "用户" + u.phone.substring(0, 3) + "****" + u.phone.substring(u.phone.length() - 4);
    }

    /** A row in the form the app's lists read: an article or video of the news lists. */
    static JsonObject row(Item it) {
        return it.video ? o("title", it.title, "piturl", pic(it, 1), "article_id", it.id, "push_date", pushDate(it),
                "hits", it.hits, "region", it.region)
                : o("title", it.title, "article_id", it.id, "push_date", pushDate(it), "hits", it.hits,
                "region", it.region, "sc_catid", it.cat, "piturl_list", pics(it));
    }

    /** A row of the mixed lists (search, comments, read log) with column and picture type. */
    static JsonObject mixed(Item it) {
        return o("title", it.title, "article_id", it.id, "push_date", pushDate(it), "hits", it.hits,
                "column_id", it.video ? "2" : "1", "pit_type", it.pics == 3 ? "2" : "1", "piturl", pic(it, 1));
    }

    private Item item(Map<String, String> p, String key) {
        int id = num(p, key, -1);
        for (Item it : mItems) {
            if (it.id == id) {
                return it;
            }
        }
        throw fail("文章不存在");
    }

    private User auth(Map<String, String> p) {
        User u = mTokens.get(str(p, "token"));
        if (u == null || !String.valueOf(u.id).equals(str(p, "uid"))) {
            throw new Fail(1005, "登录已失效，请重新登录");
        }
        return u;
    }

    private User byPhone(String phone) {
        for (User u : mUsers) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private void sms(String phone) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mLiveCodes.put(phone, code);
        mOutbox.put(phone, code);
        System.out.println("[NewsServer] 短信验证码 " + phone + ": " + code);
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(mLiveCodes.get(phone))) {
            throw fail("验证码错误或已失效");
        }
        mLiveCodes.remove(phone);
    }

    private JsonObject session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, u);
        return o("uid", String.valueOf(u.id), "token", token, "username", u.phone);
    }

    private void dropTokens(User u) {
        for (Iterator<User> i = mTokens.values().iterator(); i.hasNext(); ) {
            if (i.next() == u) {
                i.remove();
            }
        }
    }

    private JsonArray categories(String kind, Map<String, String> p) {
        JsonArray all = mSeed.getAsJsonArray(kind), a = new JsonArray();
        for (int i = 0; i < all.size() && i < num(p, "num", all.size()); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            a.add(o("id", c.get("id").getAsInt(), "name", c.get("name").getAsString()));
        }
        if (a.size() == 0) {
            throw new Fail(1003, "暂无分类");
        }
        return a;
    }

    private JsonArray items(boolean video, Map<String, String> p) {
        int cat = num(p, "sc_cate_id", -1);
        boolean all = false;
        for (JsonElement e : mSeed.getAsJsonArray(video ? "videoCategories" : "categories")) {
            JsonObject c = e.getAsJsonObject();
            all |= c.get("id").getAsInt() == cat && c.has("all") && c.get("all").getAsBoolean();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Item it : mItems) {
            if (it.video == video && (all || it.cat == cat)) {
                rows.add(row(it));
            }
        }
        return page(rows, p, "暂无内容");
    }

    private JsonElement api(String route, Map<String, String> p) {
        String phone = str(p, "phone");
        User u;
        Item it;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        switch (route) {
            case "api/get_sms_code":
                if (!phone.matches("1\\d{10}")) {
                    throw fail("请输入正确的手机号");
                }
                if (byPhone(phone) != null) {
                    throw fail("该手机号已注册");
                }
                sms(phone);
                return null;
            case "api/forgetpw_yzm":
                if (byPhone(phone) == null) {
                    throw fail("该手机号尚未注册");
                }
                sms(phone);
                return null;
            case "api/register":
                phone = str(p, "username");
                if (byPhone(phone) != null) {
                    throw fail("该手机号已注册");
                }
                if (str(p, "password").isEmpty()) {
                    throw fail("请输入密码");
                }
                checkCode(phone, str(p, "smscode"));
                u = new User();
                u.id = mUsers.size() + 1;
                u.phone = phone;
                u.pwd = str(p, "password");
                JsonObject w = mSeed.getAsJsonObject("welcome");
                u.cash = w.get("cash").getAsLong();
                u.coin = w.get("coin").getAsInt();
                u.msgs.add(o("users_msg_id", ++mMsgId, "read_status", 0, "msg_title", w.get("title").getAsString(),
                        "msg_content", w.get("content").getAsString(), "msg_jump_url", w.get("url").getAsString(),
                        "push_time", fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"), "msg_type", 2, "msg_pic", "",
                        "variable1", "", "variable2", "", "variable3", "", "show_type", 1));
                mUsers.add(u);
                return session(u);
            case "api/check_login":
                u = byPhone(str(p, "username"));
                if (u == null || !u.pwd.equals(str(p, "password"))) {
                    throw fail("手机号或密码错误");
                }
                return session(u);
            case "api/get_findpwd_token":
                u = byPhone(str(p, "username"));
                if (u == null) {
                    throw fail("该手机号尚未注册");
                }
                checkCode(u.phone, str(p, "smscode"));
                String remember = UUID.randomUUID().toString().replace("-", "");
                mRememberTokens.put(remember, u);
                return o("remebertoken", remember);
            case "api/resetpwd":
                u = mRememberTokens.get(str(p, "remeber_token"));
                if (u == null) {
                    throw fail("重置链接已失效，请重新获取验证码");
                }
                if (str(p, "password").isEmpty() || !str(p, "password").equals(str(p, "repassword"))) {
                    throw fail("两次输入的密码不一致");
                }
                mRememberTokens.remove(str(p, "remeber_token"));
                u.pwd = str(p, "password");
                dropTokens(u);
                return null;
            case "users/changepwd":
                u = auth(p);
                if (!u.pwd.equals(str(p, "oldpwd"))) {
                    throw fail("原密码错误");
                }
                if (str(p, "newpwd").isEmpty() || !str(p, "newpwd").equals(str(p, "renewpwd"))) {
                    throw fail("两次输入的密码不一致");
                }
                u.pwd = str(p, "newpwd");
                dropTokens(u);
                return null;
            case "users/center":
                u = auth(p);
                return o("uid", String.valueOf(u.id), "nickname", u.nickname, "coin", u.coin, "cash", cash(u.cash),
                        "headimgurl", headUrl(u), "has_withdraw_account", u.accounts.isEmpty() ? 0 : 1);
            case "users/change_my_info":
                u = auth(p);
                if (str(p, "nickname").isEmpty()) {
                    throw fail("请填写昵称");
                }
                u.nickname = str(p, "nickname");
                u.sex = str(p, "sex").isEmpty() ? u.sex : str(p, "sex");
                u.age = str(p, "age").isEmpty() ? u.age : str(p, "age");
                return null;
            case "users/change_my_headimg":
                u = auth(p);
                String b64 = str(p, "headimg");
                try {
                    u.head = Base64.getMimeDecoder().decode(b64.substring(b64.indexOf(',') + 1));
                } catch (IllegalArgumentException e) {
                    throw fail("头像上传失败");
                }
                if (u.head.length == 0) {
                    u.head = null;
                    throw fail("头像上传失败");
                }
                return o("headimgurl", headUrl(u));
            case "users/get_withdraw_info":
            case "users/edit_withdraw_info":
                u = auth(p);
                String type = str(p, "type");
                if (!type.equals("alipay") && !type.equals("weixin")) {
                    throw fail("不支持的提现方式");
                }
                if (route.endsWith("get_withdraw_info")) {
                    String[] acc = u.accounts.get(type);
                    return acc == null ? o("account", "", "name", "") : o("account", acc[0], "name", acc[1]);
                }
                if (str(p, "account").isEmpty() || str(p, "name").isEmpty()) {
                    throw fail("请填写账号和姓名");
                }
                u.accounts.put(type, new String[]{str(p, "account"), str(p, "name")});
                return null;
            case "account/apply_tixian":
                u = auth(p);
                long cents;
                try {
                    cents = new BigDecimal(str(p, "input_money")).movePointRight(2).longValueExact();
                } catch (RuntimeException e) {
                    throw fail("请输入正确的提现金额");
                }
                if (cents <= 0) {
                    throw fail("请输入正确的提现金额");
                }
                if (u.accounts.isEmpty()) {
                    throw fail("请先绑定提现账户");
                }
                if (cents > u.cash) {
                    throw fail("余额不足");
                }
                u.cash -= cents;
                return null;
            case "api/get_tuiguang":
                if (num(p, "uid", 0) < 1 || num(p, "uid", 0) > mUsers.size()) {
                    throw fail("用户不存在");
                }
                return o("image_url", API + "/pic/tuiguang_" + num(p, "uid", 0) + ".png");
            case "article/get_category_lists":
                return categories("categories", p);
            case "article/get_category_lists_for_video":
                return categories("videoCategories", p);
            case "article/get_article_lists":
                return items(false, p);
            case "article/get_video_lists":
                return items(true, p);
            case "article/get_detail_for_h5":
                it = item(p, "id");
                it.hits++;
                u = mTokens.get(str(p, "token"));
                if (u != null) {
                    u.reads.remove(it);
                    u.reads.add(0, it);
                }
                JsonObject detail = row(it);
                detail.addProperty("content", "<p>" + it.title + "。</p><p>（" + it.region + "消息，本地新闻服务替身的示例正文。）</p>");
                return detail;
            case "article/get_article_lists_for_24h":
                JsonArray days = new JsonArray();
                String today = fmt(System.currentTimeMillis(), "yyyyMMdd");
                String yesterday = fmt(System.currentTimeMillis() - 86400000L, "yyyyMMdd");
                for (String day : new String[]{today, yesterday}) {
                    JsonArray a = new JsonArray();
                    for (Item x : mItems) {
                        if (!x.video && fmt(x.time, "yyyyMMdd").equals(day)) {
                            a.add(o("time", fmt(x.time, "HH:mm"), "title", x.title, "article_id", x.id));
                        }
                    }
                    days.add(a);
                }
                if (days.get(0).getAsJsonArray().size() + days.get(1).getAsJsonArray().size() == 0) {
                    throw new Fail(1003, "暂无热点");
                }
                return days;
            case "article/get_article_lists_for_search":
                String keyword = str(p, "keyword");
                for (Item x : mItems) {
                    if (!keyword.isEmpty() && x.title.contains(keyword)) {
                        JsonObject r = mixed(x);
                        r.addProperty("piturlone", pic(x, 1));
                        r.addProperty("piturltwo", x.pics == 3 ? pic(x, 2) : "");
                        r.addProperty("piturlthree", x.pics == 3 ? pic(x, 3) : "");
                        rows.add(r);
                    }
                }
                return page(rows, p, "没有找到相关内容");
            case "article/get_article_info":
                it = item(p, "aid");
                int count = 0;
                for (Comment c : mComments) {
                    count += c.item == it ? 1 : 0;
                }
                return o("comment_num", count, "hits", it.hits);
            case "article/get_share_url":
                it = item(p, "aid");
                return o("url", H5 + "/#/" + (it.video ? "v_detail" : "a_detail") + "?id=" + it.id, "title", it.title,
                        "desc", it.region + " · " + it.title, "image_url", pic(it, 1));
            case "app/version":
                return o("version", mVersion, "url", API + "/app/stt_" + mVersion + ".apk", "desc", "新版本 " + mVersion + "：修复已知问题，体验更流畅。");
            case "activity/get_live_activity":
                auth(p);
                for (JsonElement e : mSeed.getAsJsonArray("activities")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    a.addProperty("image_url", API + "/pic/activity_" + a.get("activity_id").getAsInt() + ".png");
                    rows.add(a);
                }
                Map<String, String> all = new HashMap<String, String>();
                all.put("num", "" + Math.max(1, rows.size()));
                return page(rows, all, "暂无活动");
            case "article/article_collection_add":
            case "article/article_collection_cancel":
            case "article/is_collect":
                u = auth(p);
                it = item(p, "article_id");
                boolean has = u.favs.contains(it);
                if (route.endsWith("is_collect")) {
                    return o("is_collect", has ? 1 : 0);
                }
                if (route.endsWith("add")) {
                    if (has) {
                        throw fail("已经收藏过了");
                    }
                    u.favs.add(0, it);
                } else if (!u.favs.remove(it)) {
                    throw fail("尚未收藏");
                }
                return null;
            case "article/add_comments":
                u = auth(p);
                it = item(p, "aid");
                if (str(p, "content").isEmpty()) {
                    throw fail("请输入评论内容");
                }
                Comment c = new Comment();
                c.user = u;
                c.item = it;
                c.content = str(p, "content");
                c.time = System.currentTimeMillis();
                mComments.add(0, c);
                return null;
            case "article/get_comment_list":
                it = item(p, "aid");
                for (Comment x : mComments) {
                    if (x.item == it) {
                        rows.add(o("headimgurl", headUrl(x.user), "nickname", shownName(x.user), "content", x.content,
                                "created", fmt(x.time, "yyyy-MM-dd HH:mm")));
                    }
                }
                return page(rows, p, "暂无评论");
            case "article/get_collection_lists_for_article":
            case "article/get_collection_lists_for_video":
                u = auth(p);
                boolean video = route.endsWith("video");
                for (Item x : u.favs) {
                    if (x.video == video) {
                        JsonObject r = video ? o("title", x.title, "piturl", pic(x, 1), "article_id", x.id,
                                "push_date", pushDate(x), "hits", x.hits)
                                : o("title", x.title, "article_id", x.id, "push_date", pushDate(x), "hits", x.hits,
                                "column_id", "1", "piturl_list", pics(x));
                        rows.add(r);
                    }
                }
                return page(rows, p, "暂无收藏");
            case "users/get_my_comment_article":
                u = auth(p);
                for (Comment x : mComments) {
                    if (x.user == u) {
                        JsonObject r = mixed(x.item);
                        r.addProperty("headimgurl", headUrl(u));
                        r.addProperty("content", x.content);
                        r.addProperty("nickname", shownName(u));
                        rows.add(r);
                    }
                }
                return page(rows, p, "暂无评论");
            case "users/get_my_readlog":
                u = auth(p);
                for (Item x : u.reads) {
                    JsonObject r = mixed(x);
                    r.add("piturl_list", pics(x));
                    rows.add(r);
                }
                return page(rows, p, "暂无阅读记录");
            case "users/clean_my_readlog":
                auth(p).reads.clear();
                return null;
            case "sms/get_msg_lists":
                return page(auth(p).msgs, p, "暂无消息");
            case "sms/clear_msg_lists":
                auth(p).msgs.clear();
                return null;
            default:
                throw fail("接口不存在");
        }
    }
}
