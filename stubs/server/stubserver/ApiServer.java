/*
 * Stands in for the app's API service (the api.*.example hosts, the www. and cdn. hosts of its URLs)
 * and for the upload host upload.qiniu.com, none of which can be had here. One JDK HttpServer on
 * 127.0.0.1 at a port chosen at start; the app reaches it as its HTTP proxy (http.proxyHost /
 * http.proxyPort), so requests arrive with absolute URIs and are routed on their path (and on the
 * host only for the upload host's "/"). All answers are computed from the state kept here in memory:
 * users, sessions by cookie, SMS codes (the SMS gateway stand-in prints "SMS <mobile> <code>"),
 * uploaded files, pilis, microposts, likes, the seed's topics and the latest-version record.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ApiServer {
    /** Stored files are handed out under this prefix and served back from memory. */
    public static final String FILES_URL = "http://cdn.clipshare.example/files/";
    private static final String UPLOAD_HOST = "upload.qiniu.com";
    private static final String COOKIE = "_pili_session";
    private static final Set<String> LOGIN_CALLS = new HashSet<>(Arrays.asList("/user/verify_login.json",
            "/user_profile/chusername.json", "/pub/getuploadtoken.json", "/user_profile/chavatar.json", "/pub/pilis.json",
            "/pub/microposts.json", "/pub/likepili.json", "/pub/likemicropost.json"));

    static class Blob {
        final byte[] data;
        final String type;

        Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static class User {
        int id;
        String mobile = "", alias, name, head, password;
    }

    static class Topic {
        int id;
        String title, image;
        Date created;
    }

    static class Micropost {
        int id, piliId, userId;
        String content, location;
        Date created = new Date();
        final Set<Integer> likes = new HashSet<>();
    }

    static class Pili {
        int id, userId, topicId, width, height;
        String description, picture;
        Date created = new Date();
        final Set<Integer> likes = new HashSet<>();
        final List<Micropost> microposts = new ArrayList<>();
    }

    /** One request as the handlers read it: query and body parameters, uploaded parts, session. */
    static class Req {
        String host, path, token, setCookie;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Blob> parts = new HashMap<>();
        User user;

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int num(String name, int byDefault) {
            String v = get(name).trim();
            return v.isEmpty() ? byDefault : Integer.parseInt(v);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> uploadTokens = new HashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final TreeMap<Integer, Topic> topics = new TreeMap<>();
    private final TreeMap<Integer, Pili> pilis = new TreeMap<>();
    private final Map<Integer, Micropost> microposts = new HashMap<>();
    private JSONObject version;
    private int lastId = 0;
    private HttpServer http;
    private ExecutorService executor;

    /** Loads the seed (stubserver/seed.json on the classpath), binds 127.0.0.1 on a free port and serves. */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.loadSeed();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::handle);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last code the SMS gateway stand-in sent to this mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Takes the mobile from the user who has it (an account from before mobiles), keeping the user's sessions. */
    public synchronized void dropMobile(String mobile) {
        userBy(u -> u.mobile.equals(mobile)).mobile = "";
    }

    /** Replaces the latest-version record; its download is a small stored file named after it. */
    public synchronized void setLatestVersion(int versionCode, String versionName, String description) {
        String key = "pilipili-" + versionName + ".apk";
        // padded to the size of a small package, so that its download takes many reads
        files.put(key, new Blob(Arrays.copyOf(("PiliPili " + versionName + "\n").getBytes(StandardCharsets.UTF_8), 64 * 1024),
                "application/vnd.android.package-archive"));
        version = new JSONObject(true);
        version.put("versioncode", versionCode);
        version.put("version", versionName);
        version.put("description", description);
        version.put("update", dateFormat.format(new Date()));
        version.put("file", key);
    }

    /** Removes a pili, as when its author deletes it: later calls on it are refused. */
    public synchronized void removePili(int id) {
        pilis.remove(id);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start();
        System.out.println("API server stand-in on 127.0.0.1:" + server.port());
    }

    private void loadSeed() throws IOException {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        JSONObject seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = JSONObject.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        JSONObject seedFiles = seed.getJSONObject("files");
        for (String key : seedFiles.keySet()) {
            JSONObject f = seedFiles.getJSONObject(key);
            byte[] data = f.containsKey("base64") ? Base64.getDecoder().decode(f.getString("base64"))
                    : f.getString("text").getBytes(StandardCharsets.UTF_8);
            files.put(key, new Blob(data, f.getString("type")));
        }
        for (int i = 0; i < seed.getJSONArray("topics").size(); i++) {
            JSONObject o = seed.getJSONArray("topics").getJSONObject(i);
            Topic t = new Topic();
            t.id = o.getIntValue("id");
            t.title = o.getString("title");
            t.image = o.getString("image");
            try {
                t.created = dateFormat.parse(o.getString("created_at"));
            } catch (java.text.ParseException e) {
                throw new IOException("seed: bad created_at", e);
            }
            topics.put(t.id, t);
        }
        version = seed.getJSONObject("version");
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        int code = 200;
        Req r = new Req();
        try {
            parse(ex, r);
            synchronized (this) {
                r.user = r.token == null || !sessions.containsKey(r.token) ? null : users.get(sessions.get(r.token));
                answer = route(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 400;
            answer = fail("bad request: " + e);
        }
        byte[] body;
        String type;
        if (answer instanceof JSONObject) {
            body = ((JSONObject) answer).toJSONString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (answer instanceof Blob) {
            body = ((Blob) answer).data;
            type = ((Blob) answer).type;
        } else {
            code = 404;
            body = ("not found: " + r.path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (r.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(HttpExchange ex, Req r) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        r.path = uri.getRawPath();
        parseQuery(uri.getRawQuery(), r.params);
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? new ArrayList<String>() : cookies) {
            for (String pair : header.split(";")) {
                if (pair.trim().startsWith(COOKIE + "=")) {
                    r.token = pair.trim().substring(COOKIE.length() + 1);
                }
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), r);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.params);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** form-data parts: a part with a filename goes to r.parts, any other to r.params (UTF-8). */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = s.indexOf(delimiter);
        while (at >= 0 && !s.startsWith("--", at + delimiter.length())) {
            int head = at + delimiter.length() + 2;
            int data = s.indexOf("\r\n\r\n", head) + 4;
            int end = s.indexOf("\r\n" + delimiter, data);
            if (data < 4 || end < 0) {
                break;
            }
            String headers = s.substring(head, data);
            String name = headerAttribute(headers, "name");
            byte[] bytes = Arrays.copyOfRange(body, data, end);
            if (headerAttribute(headers, "filename") == null) {
                r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(headers);
                r.parts.put(name, new Blob(bytes, type.find() ? type.group(1).trim() : "application/octet-stream"));
            }
            at = end + 2;
        }
    }

    private static String headerAttribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- routes ----

    private Object route(Req r) {
        String p = r.path;
        if (p.equals("/") && r.host.equals(UPLOAD_HOST)) {
            return upload(r);
        }
        if (p.startsWith("/files/")) {
            return files.get(p.substring("/files/".length()));
        }
        if (p.startsWith("/profile/")) {
            return profilePage(p.substring("/profile/".length()));
        }
        if (p.startsWith("/index/pili/") && p.endsWith(".json")) {
            Pili pili = pilis.get(Integer.parseInt(p.substring("/index/pili/".length(), p.length() - 5)));
            return pili == null ? fail("pili不存在") : ok().fluentPutAll(piliJson(pili, r.user));
        }
        switch (p) {
            case "/reg/sendsms.json": return sendSms(r);
            case "/reg/newuser.json": return register(r);
            case "/reg/uclogin.json": return login(r);
            case "/reg/resetpass.json": return resetPassword(r);
            case "/edition/last.json": return lastEdition(r);
            case "/index/hotest.json": {
                int page = r.num("page", 1), size = r.num("size", 20);
                return list(pilis.values().stream()
                        .sorted(Comparator.comparingInt((Pili x) -> -x.likes.size()).thenComparingInt(x -> -x.id))
                        .skip((long) (page - 1) * size).limit(size).map(x -> piliJson(x, r.user)));
            }
            case "/index/latest.json":
                return list(newest(r).map(x -> piliJson(x, r.user)));
            case "/index/listpilis.json": {
                int topic = r.num("topic_id", -1);
                return topics.containsKey(topic) ? list(newest(r, x -> x.topicId == topic).map(x -> piliJson(x, r.user)))
                        : fail("话题不存在");
            }
            case "/index/userpili.json": {
                int user = r.params.containsKey("user_id") ? r.num("user_id", 0) : r.user == null ? 0 : r.user.id;
                return list(newest(r, x -> x.userId == user).map(x -> piliJson(x, r.user)));
            }
            case "/index/gettopics.json": {
                int begin = r.num("begin", 0);
                return list((begin == 0 ? topics : topics.tailMap(begin, false)).values().stream()
                        .limit(r.num("size", 20)).map(this::topicJson));
            }
        }
        if (r.user == null && LOGIN_CALLS.contains(p)) {
            // no session given: needs login; one this server does not hold: login expired
            boolean none = r.token == null || r.token.isEmpty();
            return fail(none ? "请先登录" : "登录已过期").fluentPut("status", none ? -255 : -254);
        }
        switch (p) {
            case "/user/verify_login.json":
                return ok().fluentPut("data", userJson(r.user)).fluentPut("verifymobile", r.user.mobile.isEmpty() ? 1 : 0);
            case "/user_profile/chusername.json": return changeUserName(r);
            case "/pub/getuploadtoken.json": {
                String token = newToken();
                uploadTokens.put(token, r.user.id);
                return ok().fluentPut("token", token);
            }
            case "/user_profile/chavatar.json": {
                String key = r.get("head_image_url");
                if (!files.containsKey(key)) {
                    return fail("头像文件不存在");
                }
                r.user.head = FILES_URL + key;
                return ok().fluentPut("data", new JSONObject(true).fluentPut("head_icon", r.user.head));
            }
            case "/pub/pilis.json": return publishPili(r);
            case "/pub/microposts.json": return publishMicropost(r);
            case "/pub/likepili.json": {
                Pili pili = pilis.get(r.num("pili_id", 0));
                if (pili == null) {
                    return fail("pili不存在");
                }
                pili.likes.add(r.user.id);
                return ok().fluentPut("like_cnt", pili.likes.size()).fluentPut("is_liked", true);
            }
            case "/pub/likemicropost.json": {
                Micropost m = microposts.get(r.num("micropost_id", 0));
                if (m == null) {
                    return fail("评论不存在");
                }
                m.likes.add(r.user.id);
                return ok().fluentPut("like_cnt", m.likes.size()).fluentPut("is_liked", true);
            }
        }
        return null;
    }

    private JSONObject sendSms(Req r) {
        String mobile = r.get("mobile").trim();
        if (mobile.isEmpty()) {
            return fail("请输入手机号");
        }
        User owner = userBy(u -> u.mobile.equals(mobile));
        if (owner != null && r.get("type").equals("reg") || owner == null && r.get("type").equals("resetpass")) {
            return fail(owner != null ? "该手机号已注册" : "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        return ok();
    }

    private JSONObject register(Req r) {
        // a session whose user has no mobile yet is completed instead of making a new user (its name kept if none given)
        User user = r.user != null && r.user.mobile.isEmpty() ? r.user : new User();
        String mobile = r.get("mobile").trim(), given = r.get("user_name").trim();
        String alias = given.isEmpty() && user.alias != null ? user.alias : given;
        if (mobile.isEmpty() || !r.get("msg_verify").trim().equals(smsCodes.get(mobile))) {
            return fail("验证码错误");
        }
        if (alias.isEmpty() || r.get("password").isEmpty()) {
            return fail("请填写昵称和密码");
        }
        if (userBy(u -> u.mobile.equals(mobile)) != null) {
            return fail("该手机号已注册");
        }
        User named = userBy(u -> alias.equals(u.alias));
        if (named != null && named != user) {
            return fail("昵称已被使用");
        }
        user.mobile = mobile;
        user.alias = alias;
        user.password = r.get("password");
        user.name = r.get("devicename");
        String head = r.get("head_image_url");
        user.head = files.containsKey(head) ? FILES_URL + head : head;
        if (user.id == 0) {
            user.id = ++lastId;
            users.put(user.id, user);
        }
        return startSession(r, user);
    }

    private JSONObject login(Req r) {
        String mobile = r.get("mobile").trim(), password = r.get("password");
        User user = userBy(u -> u.mobile.equals(mobile) && !mobile.isEmpty() && password.equals(u.password));
        if (user == null) {
            return fail("手机号或密码错误");
        }
        user.name = r.get("devicename");
        return startSession(r, user);
    }

    private JSONObject startSession(Req r, User user) {
        String token = newToken();
        sessions.put(token, user.id);
        r.setCookie = COOKIE + "=" + token + "; Path=/; HttpOnly";
        return ok().fluentPut("data", userJson(user));
    }

    private JSONObject resetPassword(Req r) {
        String mobile = r.get("mobile").trim();
        if (mobile.isEmpty() || !r.get("msg_verify").trim().equals(smsCodes.get(mobile))) {
            return fail("验证码错误");
        }
        User user = userBy(u -> u.mobile.equals(mobile));
        if (user == null || r.get("password").isEmpty()) {
            return fail(user == null ? "该手机号未注册" : "请填写密码");
        }
        user.password = r.get("password");
        return ok();
    }

    private JSONObject changeUserName(Req r) {
        String alias = r.get("username").trim();
        User named = userBy(u -> alias.equals(u.alias));
        if (alias.isEmpty() || (named != null && named != r.user)) {
            return fail(alias.isEmpty() ? "请填写昵称" : "昵称已被使用");
        }
        r.user.alias = alias;
        return ok().fluentPut("data", userJson(r.user));
    }

    /** The upload host: {key, hash} for a valid token, else {error}; the key is the file's md5. */
    private JSONObject upload(Req r) {
        Blob file = r.parts.get("file");
        // The token is only looked up among those this server issued at /pub/getuploadtoken.json,
        // and a refused upload still gets HTTP 200 with an {error} body, whereas Qiniu's upload
        // host checks a signed upload token and answers such a failure with an HTTP error status.
        if (!uploadTokens.containsKey(r.get("token"))) {
            return new JSONObject(true).fluentPut("error", "invalid upload token");
        }
        if (file == null || file.data.length == 0) {
            return new JSONObject(true).fluentPut("error", "no file");
        }
        // The key is always the md5 hex of the bytes, and any key field the client sends is
        // ignored; Qiniu's upload host stores under a key form field when one is given, and the
        // hash it returns is its own etag, not an md5.
        String hash = md5(file.data);
        files.put(hash, file);
        return new JSONObject(true).fluentPut("key", hash).fluentPut("hash", hash);
    }

    private JSONObject lastEdition(Req r) {
        if (version.getIntValue("versioncode") <= r.num("versioncode", 0)) {
            return fail("已是最新版本");
        }
        return ok().fluentPut("version", version.getString("version"))
                .fluentPut("versioncode", version.getIntValue("versioncode"))
                .fluentPut("download_url", FILES_URL + version.getString("file"))
                .fluentPut("description", version.getString("description"))
                .fluentPut("update", version.getString("update"));
    }

    private JSONObject publishPili(Req r) {
        Pili pili = new Pili();
        pili.topicId = r.num("pili[topic_id]", -1);
        pili.picture = r.get("pili[picture_url]");
        if (!topics.containsKey(pili.topicId) || !files.containsKey(pili.picture)) {
            return fail(topics.containsKey(pili.topicId) ? "图片不存在" : "话题不存在");
        }
        pili.description = r.get("pili[description]");
        pili.width = r.num("pili[imagewidth]", 0);
        pili.height = r.num("pili[imageheight]", 0);
        pili.userId = r.user.id;
        pili.id = ++lastId;
        pilis.put(pili.id, pili);
        return ok().fluentPutAll(piliJson(pili, r.user));
    }

    private JSONObject publishMicropost(Req r) {
        Pili pili = pilis.get(r.num("micropost[pili_id]", 0));
        Micropost m = new Micropost();
        m.content = r.get("micropost[content]").trim();
        m.location = r.get("micropost[location]");
        if (pili == null || m.content.isEmpty() || !m.location.matches("\\s*[-+\\d.E]+\\s*,\\s*[-+\\d.E]+\\s*")) {
            return fail(pili == null ? "pili不存在" : "评论内容或位置无效");
        }
        m.piliId = pili.id;
        m.userId = r.user.id;
        m.id = ++lastId;
        pili.microposts.add(m);
        microposts.put(m.id, m);
        return ok().fluentPutAll(micropostJson(m, r.user));
    }

    /** The www host's profile page: that user's pilis, each linked as native://pilidetail?id=ID. */
    private Blob profilePage(String userId) {
        User user = userId.matches("\\d+") ? users.get(Integer.parseInt(userId)) : null;
        if (user == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(user.alias) + "</title></head><body>"
                + "<h1>" + escape(user.alias) + "</h1><p>" + countPilis(user) + " pilis</p>\n");
        for (Pili p : pilis.descendingMap().values()) {
            if (p.userId == user.id) {
                html.append("<a href=\"native://pilidetail?id=").append(p.id).append("\"><img src=\"")
                        .append(escape(FILES_URL + p.picture)).append("\" width=\"100%\"><p>")
                        .append(escape(p.description)).append("</p></a>\n");
            }
        }
        return new Blob(html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---- state to JSON ----

    private Stream<Pili> newest(Req r) {
        return newest(r, x -> true);
    }

    /** Newest first; begin = 0 is the first page, else the id of the last pili received. */
    private Stream<Pili> newest(Req r, java.util.function.Predicate<Pili> filter) {
        int begin = r.num("begin", 0);
        NavigableMap<Integer, Pili> below = begin > 0 ? pilis.headMap(begin, false) : pilis;
        return below.descendingMap().values().stream().filter(filter).limit(r.num("size", 20));
    }

    private User userBy(java.util.function.Predicate<User> test) {
        return users.values().stream().filter(test).findFirst().orElse(null);
    }

    private int countPilis(User user) {
        return (int) pilis.values().stream().filter(p -> p.userId == user.id).count();
    }

    private JSONObject userJson(User u) {
        return new JSONObject(true).fluentPut("id", u.id).fluentPut("alias_name", u.alias).fluentPut("name", u.name)
                .fluentPut("head_image_url", u.head).fluentPut("mobile", u.mobile).fluentPut("pili_cnt", countPilis(u))
                .fluentPut("topic_cnt", pilis.values().stream().filter(p -> p.userId == u.id).map(p -> p.topicId).distinct().count());
    }

    private JSONObject piliJson(Pili p, User viewer) {
        User creator = users.get(p.userId);
        Topic topic = topics.get(p.topicId);
        return new JSONObject(true).fluentPut("id", p.id).fluentPut("picture_url", FILES_URL + p.picture)
                .fluentPut("description", p.description).fluentPut("head_icon", creator.head)
                .fluentPut("creator", creator.alias).fluentPut("user_id", p.userId)
                .fluentPut("is_liked", viewer != null && p.likes.contains(viewer.id)).fluentPut("like_cnt", p.likes.size())
                .fluentPut("micropost_cnt", p.microposts.size()).fluentPut("topic_id", p.topicId)
                .fluentPut("topic_name", topic.title).fluentPut("imagewidth", p.width).fluentPut("imageheight", p.height)
                .fluentPut("created_at", dateFormat.format(p.created))
                .fluentPut("microposts", p.microposts.stream().map(m -> micropostJson(m, viewer)).collect(Collectors.toList()));
    }

    private JSONObject micropostJson(Micropost m, User viewer) {
        User author = users.get(m.userId);
        return new JSONObject(true).fluentPut("id", m.id).fluentPut("pili_id", m.piliId).fluentPut("head_icon", author.head)
                .fluentPut("content", m.content).fluentPut("user_id", m.userId).fluentPut("nickname", author.alias)
                .fluentPut("location", m.location).fluentPut("like_cnt", m.likes.size())
                .fluentPut("is_liked", viewer != null && m.likes.contains(viewer.id))
                .fluentPut("created_at", dateFormat.format(m.created));
    }

    private JSONObject topicJson(Topic t) {
        return new JSONObject(true).fluentPut("id", t.id).fluentPut("title", t.title)
                .fluentPut("topic_image_url", FILES_URL + t.image)
                .fluentPut("pili_cnt", pilis.values().stream().filter(p -> p.topicId == t.id).count())
                .fluentPut("created_at", dateFormat.format(t.created));
    }

    private static JSONObject list(Stream<JSONObject> items) {
        return ok().fluentPut("list", items.collect(Collectors.toCollection(JSONArray::new)));
    }

    private static JSONObject ok() {
        return new JSONObject(true).fluentPut("status", 0);
    }

    private static JSONObject fail(String message) {
        return new JSONObject(true).fluentPut("status", 1).fluentPut("err_msg", message);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return md5(bytes);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
