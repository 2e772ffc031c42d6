/*
 * Stand-in for the CallaVan backend, which cannot be had: the API at http://server.example/APPServer
 * and the static hosts the app names (app.example, app.bookshelf.example, bookserver.example,
 * app.books.example, app.albumhost.example, host.example). Written from what the app's code sends
 * and reads. One HTTP server answers for every host: the app
 * reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests are
 * routed by Host header and path. Content comes from data/content.json and data/static/; users,
 * tokens, likes, bookmarks, feedback and uploaded avatars live in memory for the server's lifetime.
 * Keys starting with "_" in the data are server-side only and never sent.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    static final String API = "http://server.example/APPServer";
    static final String DEFAULT_AVATAR = API + "/upload/avatar/default.png";
    static final Set<String> API_HOSTS = new HashSet<>(Arrays.asList("server.example", "localhost", "127.0.0.1"));
    static final Set<String> STATIC_HOSTS = new HashSet<>(Arrays.asList("app.example", "app.bookshelf.example",
            "bookserver.example", "app.books.example", "app.albumhost.example", "host.example"));
    /** The code the app checks as AppHelper.CODE_TOKEN_INVALID. */
    static final int TOKEN_INVALID = 401;
    static final int LIKED = 201, UNLIKED = 202, WRONG_PASSWORD = 101, PHONE_TAKEN = 102;
    static final int PAGE_SIZE = 10;
    static final Pattern SIZE_VARIANT = Pattern.compile("_\\d+x\\d+(\\.\\w+)$");
    static final Pattern PAGE = Pattern.compile("/(article|book|song)/(\\w+)(\\.[nl])?\\.html");
    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    static final String[][] THIRD_PARTY = {{"sina", "weiboNickName", "微博用户"}, {"qq", "qqNickName", "QQ用户"},
            {"wechat", "weChatNickName", "微信用户"}};

    private final Gson gson = new Gson();
    private final Path root;
    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject update;
    private final List<JsonObject> articles = new ArrayList<>();
    private final Map<String, JsonObject> articleById = new LinkedHashMap<>(), books = new LinkedHashMap<>(),
            sections = new LinkedHashMap<>(), albums = new LinkedHashMap<>(), songs = new LinkedHashMap<>(),
            users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Set<String>> bookLikes = new HashMap<>(), songLikes = new HashMap<>(),
            thumbsUp = new HashMap<>();
    private final List<JsonObject> bookMarks = new ArrayList<>(), feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private int nextId = 100;

    /** A reply with a non-1 code; the message is what the app toasts. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("BackendServer listening on 127.0.0.1:" + server.getPort() + ", data " + server.root);
    }

    /** Starts a server on the loopback address (port 0 picks a free one) with fresh state. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, findData());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    static Path findData() {
        String dir = System.getProperty("backend.data");
        if (dir != null) return Paths.get(dir);
        for (String c : new String[]{"stubs/server/data", "data", "../data"}) {
            if (Files.isRegularFile(Paths.get(c, "content.json"))) return Paths.get(c).toAbsolutePath();
        }
        throw new IllegalStateException("data/content.json not found: run from the project or set -Dbackend.data");
    }

    BackendServer(int port, Path root) throws IOException {
        this.root = root;
        JsonObject data;
        try (Reader r = Files.newBufferedReader(root.resolve("content.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, JsonObject.class);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.has("avatar")) u.addProperty("avatar", DEFAULT_AVATAR);
            users.put(s(u, "id"), u);
        }
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("redirectUrl", "http://app.example/article/" + s(a, "id") + ".html");
            articles.add(a);
            articleById.put(s(a, "id"), a);
        }
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            b.addProperty("shareUrl", "/book/" + s(b, "id") + ".html");
            books.put(s(b, "id"), b);
            for (JsonElement se : b.getAsJsonArray("_sections")) {
                se.getAsJsonObject().addProperty("_book", s(b, "id"));
                sections.put(s(se.getAsJsonObject(), "id"), se.getAsJsonObject());
            }
        }
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject al = e.getAsJsonObject();
            albums.put(s(al, "id"), al);
            for (JsonElement so : al.getAsJsonArray("_songs")) {
                JsonObject song = so.getAsJsonObject();
                song.addProperty("_album", s(al, "id"));
                song.addProperty("shareUrl", "/song/" + s(song, "id") + ".html");
                songs.put(s(song, "id"), song);
            }
        }
        update = data.getAsJsonObject("update");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = ex.getRequestURI().getHost();
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/APPServer/")) path = path.substring("/APPServer".length());
            if (API_HOSTS.contains(host)) {
                JsonElement reply;
                Map<String, String> params = params(ex);
                synchronized (this) {
                    try {
                        reply = api(path, params);
                    } catch (ApiError e) {
                        reply = reply(e.code, e.getMessage(), path.endsWith("List") ? new JsonArray() : null);
                    }
                }
                if (reply != null) {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (!STATIC_HOSTS.contains(host)) {
                send(ex, 404, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
                return;
            }
            serveStatic(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void serveStatic(HttpExchange ex, String path) throws IOException {
        byte[] body = uploads.get(path);
        Matcher page = PAGE.matcher(path);
        if (body == null && page.matches()) {
            String html = page(page.group(1), page.group(2));
            if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (body == null) {
            Path f = file(path);
            if (f == null) f = file(SIZE_VARIANT.matcher(path).replaceFirst("$1"));
            if (f == null) {
                send(ex, 404, "text/plain", ("not found " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            body = Files.readAllBytes(f);
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("mp3") ? "audio/mpeg"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        // Only a single byte range of the form "a-b", "a-" or "-n" is honoured here. A Range
        // header that lists several ranges, or that uses another unit, fails the pattern and gets
        // the whole body with status 200. HTTP permits ignoring Range, but a server that supports
        // multiple ranges would answer such a request with a multipart 206 reply.
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int len = body.length, from, to = len - 1;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, len - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
            return;
        }
        send(ex, 200, type, body);
    }

    private Path file(String path) {
        Path base = root.resolve("static").toAbsolutePath().normalize();
        Path f = base.resolve(path.replaceFirst("^/+", "")).normalize();
        return f.startsWith(base) && Files.isRegularFile(f) ? f : null;
    }

    /** Article pages (redirectUrl, also its .n/.l variants) and the share pages of books and songs. */
    private String page(String kind, String id) {
        JsonObject o = kind.equals("article") ? articleById.get(id) : kind.equals("book") ? books.get(id) : songs.get(id);
        if (o == null) return null;
        String title = s(o, kind.equals("article") ? "title" : kind.equals("book") ? "bookName" : "songName");
        String text = kind.equals("article") ? s(o, "_body") : kind.equals("book") ? s(o, "detail")
                : s(o, "composer") + " · " + s(albums.get(s(o, "_album")), "albumName");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        form(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    // ---- API ----

    private JsonElement api(String route, Map<String, String> p) {
        switch (route) {
            case "/userToken/getToken":
                return login("phone", p.get("username"), p.get("password"));
            case "/userToken/wechat/getToken":
                return login("wechat", p.get("access_token"), p.get("openid"));
            case "/userToken/sina/getToken":
                return login("sina", p.get("access_token"), null);
            case "/userToken/qq/getToken":
                return login("qq", p.get("access_token"), null);
            case "/user/register":
                return register(need(p, "username"), need(p, "password"), need(p, "nickname"));
            case "/user/phone/bind": {
                JsonObject u = user(p);
                String phone = need(p, "phone");
                JsonObject other = find("phone", phone);
                if (other != null && other != u) throw new ApiError(0, "该手机号已被其他账号绑定");
                u.addProperty("phone", phone);
                if (s(u, "username") == null) u.addProperty("username", phone);
                return reply(1, "绑定成功", pub(u));
            }
            case "/user/sina/bind":
                return bind(user(p), "sina", need(p, "access_token"));
            case "/user/qq/bind":
                return bind(user(p), "qq", need(p, "access_token"));
            case "/user/wechat/bind":
                return bind(user(p), "wechat", or(p.get("openid"), need(p, "access_token")));
            case "/user/update/sex": {
                JsonObject u = user(p);
                String sex = need(p, "sex");
                if (!sex.matches("[012]")) throw new ApiError(0, "性别参数错误");
                u.addProperty("sex", Integer.parseInt(sex));
                return reply(1, "修改成功", pub(u));
            }
            case "/user/update/avatar":
                return avatar(user(p), need(p, "avatar"));
            case "/user/update/nickname": {
                JsonObject u = user(p);
                u.addProperty("nickname", need(p, "nickname").trim());
                return reply(1, "修改成功", pub(u));
            }
            case "/user/update/password": {
                // Logged in (token) or after the SMS check of "forgot password" (phone).
                JsonObject u = p.get("token") != null || p.get("phone") == null ? user(p) : find("phone", p.get("phone"));
                if (u == null) throw new ApiError(0, "该手机号未注册");
                u.addProperty("_password", need(p, "password"));
                return reply(1, "密码修改成功", pub(u));
            }
            case "/article/getList":
            case "/article/getAllList":
                return articleList(route.endsWith("AllList"), or(p.get("groupName"), ""), page(p));
            case "/article/getDetail":
                return reply(1, "", pub(get(articleById, p.get("id"), "文章不存在")));
            case "/thumbsup/getList":
                return liked(thumbsUp, user(p), articleById);
            case "/book/getList":
                return list(books.values(), page(p));
            case "/book/getDetail":
                return reply(1, "", pub(get(books, p.get("id"), "图书不存在")));
            case "/section/getList": {
                JsonArray data = new JsonArray();
                if (p.get("book_id") == null) return reply(1, "", data);
                for (JsonElement se : get(books, p.get("book_id"), "图书不存在").getAsJsonArray("_sections")) {
                    data.add(section(se.getAsJsonObject()));
                }
                return reply(1, "", data);
            }
            case "/sectionbody/getDetail":
                return sectionBody(get(sections, p.get("id"), "章节不存在"));
            case "/booklike/like":
                return toggle(bookLikes, user(p), get(books, p.get("book_id"), "图书不存在"), "likeCount");
            case "/bookmark/add":
                return addBookMark(user(p), get(sections, p.get("section_id"), "章节不存在"), p);
            case "/bookmark/delete": {
                String uid = s(user(p), "id");
                for (JsonObject bm : bookMarks) {
                    if (s(bm, "id").equals(p.get("book_mark_id")) && s(bm, "_user").equals(uid)) {
                        bookMarks.remove(bm);
                        return reply(1, "书签已删除", null);
                    }
                }
                throw new ApiError(0, "书签不存在");
            }
            case "/bookmark/getList": {
                String uid = s(user(p), "id");
                JsonArray data = new JsonArray();
                for (JsonObject bm : bookMarks) if (s(bm, "_user").equals(uid)) data.add(pub(bm));
                return reply(1, "", data);
            }
            case "/album/getList":
                return list(albums.values(), page(p));
            case "/song/getList": {
                JsonArray data = new JsonArray();
                for (JsonElement so : get(albums, p.get("album_id"), "专辑不存在").getAsJsonArray("_songs")) {
                    data.add(song(so.getAsJsonObject()));
                }
                return reply(1, "", data);
            }
            case "/song_url/get":
                return reply(1, "", new JsonPrimitive("/music/" + s(get(songs, p.get("id"), "歌曲不存在"), "id") + ".mp3"));
            case "/musiclike/like":
                return toggle(songLikes, user(p), get(songs, p.get("song_id"), "歌曲不存在"), "likeCount");
            case "/musiclike/getList":
                return liked(songLikes, user(p), songs);
            case "/feedback/add": {
                JsonObject f = new JsonObject();
                f.addProperty("type", p.get("type"));
                f.addProperty("body", need(p, "body"));
                f.addProperty("phone", p.get("phone"));
                f.addProperty("createdDate", System.currentTimeMillis());
                feedback.add(f);
                return reply(1, "感谢您的反馈", null);
            }
            case "/update/update": {
                JsonObject o = pub(update);
                o.addProperty("url", API + s(update, "_file"));
                return o;
            }
            default:
                return null;
        }
    }

    /**
     * Phone login (the account's phone and password hash) or a third-party login (the account bound to
     * that token, created the first time it is seen).
     */
    private JsonElement login(String kind, String id, String secret) {
        if (id == null || id.isEmpty()) throw new ApiError(0, "登录参数缺失");
        JsonObject u;
        if (kind.equals("phone")) {
            u = find("phone", id);
            if (u == null || secret == null || !secret.equals(s(u, "_password"))) throw new ApiError(WRONG_PASSWORD, "手机号或密码错误");
        } else {
            String key = secret != null && !secret.isEmpty() ? secret : id;
            u = find("_" + kind, key);
            if (u == null) {
                u = newUser(null, null);
                bind(u, kind, key);
                u.addProperty("nickname", s(u, thirdParty(kind)[1]));
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("usertoken", token);
        data.add("user", pub(u));
        return reply(1, "登录成功", data);
    }

    private JsonElement register(String phone, String password, String nickname) {
        if (find("phone", phone) != null) throw new ApiError(PHONE_TAKEN, "该手机号已注册");
        JsonObject u = newUser(phone, nickname.trim());
        u.addProperty("_password", password);
        return reply(1, "注册成功", pub(u));
    }

    private JsonObject newUser(String phone, String nickname) {
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(nextId++));
        u.addProperty("username", phone);
        u.addProperty("phone", phone);
        u.addProperty("nickname", nickname);
        u.addProperty("avatar", DEFAULT_AVATAR);
        for (String k : new String[]{"sex", "age", "coin", "integral", "userLv"}) u.addProperty(k, 0);
        users.put(s(u, "id"), u);
        return u;
    }

    private JsonElement bind(JsonObject u, String kind, String key) {
        JsonObject other = find("_" + kind, key);
        if (other != null && other != u) throw new ApiError(0, "该账号已绑定其他用户");
        String[] tp = thirdParty(kind);
        u.addProperty("_" + kind, key);
        u.addProperty(tp[1], tp[2] + key.substring(Math.max(0, key.length() - 4)));
        return reply(1, "绑定成功", pub(u));
    }

    private static String[] thirdParty(String kind) {
        for (String[] tp : THIRD_PARTY) if (tp[0].equals(kind)) return tp;
        throw new IllegalArgumentException(kind);
    }

    private JsonElement avatar(JsonObject u, String encoded) {
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            throw new ApiError(0, "头像数据无法解析");
        }
        boolean png = img.length > 4 && img[0] == (byte) 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        String path = "/upload/avatar/u" + s(u, "id") + "_" + (nextId++) + (png ? ".png" : ".jpg");
        uploads.put(path, img);
        u.addProperty("avatar", API + path);
        return reply(1, "头像已更新", pub(u));
    }

    private JsonElement articleList(boolean all, String group, int page) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : articles) {
            boolean inGroup = group.isEmpty() || (group.equals("Top") ? a.has("_top") : group.equals(s(a, "_group")));
            if (inGroup && (all || !a.has("_lv") || a.get("_lv").getAsInt() == 0)) hits.add(a);
        }
        return list(hits, page);
    }

    private JsonElement list(Iterable<JsonObject> items, int page) {
        JsonArray data = new JsonArray();
        int i = 0;
        for (JsonObject o : items) {
            if (i >= (page - 1) * PAGE_SIZE && i < page * PAGE_SIZE) data.add(pub(o));
            i++;
        }
        return reply(1, "", data);
    }

    private JsonObject section(JsonObject se) {
        JsonObject o = pub(se);
        o.add("book", pub(books.get(s(se, "_book"))));
        return o;
    }

    private JsonObject song(JsonObject so) {
        JsonObject o = pub(so);
        o.add("album", pub(albums.get(s(so, "_album"))));
        return o;
    }

    /** sectionBlocks is a string holding the JSON array [{type: txt|img, data}]; pictures are absolute URLs. */
    private JsonElement sectionBody(JsonObject se) {
        JsonArray blocks = new JsonArray();
        for (JsonElement e : se.getAsJsonArray("_blocks")) {
            JsonObject b = new JsonObject();
            String type = e.getAsJsonArray().get(0).getAsString(), value = e.getAsJsonArray().get(1).getAsString();
            b.addProperty("type", type);
            b.addProperty("data", type.equals("img") ? API + "/upload/" + value : value);
            blocks.add(b);
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", s(se, "id"));
        body.add("section", section(se));
        body.addProperty("sectionBlocks", gson.toJson(blocks));
        return reply(1, "", body);
    }

    private JsonElement addBookMark(JsonObject u, JsonObject se, Map<String, String> p) {
        JsonObject bm = new JsonObject();
        bm.addProperty("id", String.valueOf(nextId++));
        bm.addProperty("_user", s(u, "id"));
        bm.add("section", section(se));
        bm.add("book", pub(books.get(s(se, "_book"))));
        bm.addProperty("detail", or(p.get("detail"), ""));
        int position;
        try {
            position = Integer.parseInt(or(p.get("position"), "0").trim());
        } catch (NumberFormatException e) {
            position = 0;
        }
        bm.addProperty("position", position);
        bm.addProperty("createdDate", System.currentTimeMillis());
        bookMarks.add(bm);
        return reply(1, "书签已添加", pub(bm));
    }

    private JsonElement toggle(Map<String, Set<String>> likes, JsonObject u, JsonObject item, String count) {
        Set<String> mine = likes.computeIfAbsent(s(u, "id"), k -> new LinkedHashSet<>());
        boolean added = mine.add(s(item, "id"));
        if (!added) mine.remove(s(item, "id"));
        item.addProperty(count, Math.max(0, item.get(count).getAsInt() + (added ? 1 : -1)));
        return reply(added ? LIKED : UNLIKED, added ? "点赞成功" : "已取消点赞", item.get(count));
    }

    private JsonElement liked(Map<String, Set<String>> likes, JsonObject u, Map<String, JsonObject> items) {
        JsonArray data = new JsonArray();
        for (String id : likes.getOrDefault(s(u, "id"), new HashSet<>())) {
            data.add(items == songs ? song(items.get(id)) : pub(items.get(id)));
        }
        return reply(1, "", data);
    }

    // ---- helpers ----

    /** The user the request's token belongs to; an unknown or missing token is the token-invalid code. */
    private JsonObject user(Map<String, String> p) {
        String id = tokens.get(p.get("token"));
        if (id == null) throw new ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
        return users.get(id);
    }

    private JsonObject find(String field, String value) {
        for (JsonObject u : users.values()) if (value != null && value.equals(s(u, field))) return u;
        return null;
    }

    private static JsonObject get(Map<String, JsonObject> map, String id, String missing) {
        JsonObject o = id == null ? null : map.get(id);
        if (o == null) throw new ApiError(0, missing);
        return o;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new ApiError(0, "缺少参数 " + key);
        return v;
    }

    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(or(p.get("p"), "1").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String or(String v, String fallback) {
        return v == null || v.isEmpty() ? fallback : v;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** A copy without the server-side "_" keys. */
    private static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        }
        return c;
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }
}
