/*
 * Stand-in for the lesson platform's API server (HttpUtils.HTTP_BASE_URL), which can't be had
 * here: a small working server on this machine, on the JDK's HTTP server, written from the app's
 * callers. It starts empty and answers the {result, msg, data} envelopes from the state it keeps.
 * The back office's part (users, lessons, classes, short videos, orders, purchases, versions) and
 * the phone app's part (scanning a QR code) are calls of its own. It records every request.
 */
package net.zennoria.tv.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.zennoria.tv.net.HttpUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiStandIn {
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_SESSION_EXPIRED = 2;

    /** One request as the server got it; the path is relative to HTTP_BASE_URL. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    private static ApiStandIn sRunning;

    private final String root;
    private final String basePath;
    private final HttpServer server;

    private final List<Request> requests = new ArrayList<>();
    private final Map<String, JSONObject> usersByToken = new HashMap<>();
    private final Map<Long, JSONObject> lessons = new HashMap<>();
    private final Map<Long, JSONObject> classes = new HashMap<>();
    private final Map<String, JSONObject> purchases = new HashMap<>();
    private final Map<Long, JSONObject> shortVideos = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, JSONObject> qrCodes = new LinkedHashMap<>();
    private String latestQrCode;
    private JSONObject latestVersion;
    private long nextId;

    /**
     * Starts the server where the build pointed HttpUtils, or empties the running one.
     */
    public static synchronized ApiStandIn start() throws IOException {
        if (sRunning == null) {
            sRunning = new ApiStandIn(HttpUtils.HTTP_BASE_HOST, HttpUtils.HTTP_BASE_URL);
        } else {
            sRunning.reset();
        }
        return sRunning;
    }

    private ApiStandIn(String root, String baseUrl) throws IOException {
        URI uri = URI.create(root);
        if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost()))
            throw new IllegalStateException("the app points at " + root + "; build it with -Dapi.host=http://127.0.0.1:<port>/");
        this.root = root;
        this.basePath = URI.create(baseUrl).getPath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void reset() {
        requests.clear();
        usersByToken.clear();
        lessons.clear();
        classes.clear();
        purchases.clear();
        shortVideos.clear();
        orders.clear();
        qrCodes.clear();
        latestQrCode = null;
        latestVersion = null;
        nextId = 0;
    }

    // ---------------------------------------------------------------- back office

    /** A user with a new session token; the returned record holds its id and token. */
    public synchronized JSONObject addUser(String name, String mobilePhone, String headerPhoto) {
        JSONObject user = new JSONObject(true);
        user.put("id", ++nextId);
        user.put("name", name);
        user.put("mobilePhone", mobilePhone);
        user.put("headerPhoto", headerPhoto);
        user.put("token", UUID.randomUUID().toString());
        usersByToken.put(user.getString("token"), user);
        return user;
    }

    public synchronized long addLesson(String title, boolean packetPrice) {
        JSONObject lesson = new JSONObject(true);
        lesson.put("id", ++nextId);
        lesson.put("title", title);
        lesson.put("isPakcetPrice", packetPrice ? 1 : 0);
        lessons.put(nextId, lesson);
        return nextId;
    }

    /** A replay class whose replays play in the order given. */
    public synchronized long addVodClass(long lessonId, String title, boolean free, String... replayUrls) {
        JSONObject cls = newClass(lessonId, title, free);
        cls.put("isLive", 0);
        JSONArray urls = new JSONArray();
        for (String url : replayUrls) {
            JSONObject vod = new JSONObject(true);
            vod.put("url", url);
            vod.put("classId", cls.getLongValue("id"));
            urls.add(vod);
        }
        cls.put("urlList", urls);
        return cls.getLongValue("id");
    }

    public synchronized long addLiveClass(long lessonId, String title, boolean free, String rtmpUrl, long liveBeginTime) {
        JSONObject cls = newClass(lessonId, title, free);
        cls.put("isLive", 1);
        cls.put("liveBeginTime", liveBeginTime);
        cls.put("playRtmpUrl", rtmpUrl);
        return cls.getLongValue("id");
    }

    private JSONObject newClass(long lessonId, String title, boolean free) {
        if (!lessons.containsKey(lessonId))
            throw new IllegalArgumentException("no lesson " + lessonId);
        JSONObject cls = new JSONObject(true);
        cls.put("id", ++nextId);
        cls.put("lessonId", lessonId);
        cls.put("title", title);
        cls.put("freeType", free ? 0 : 1);
        classes.put(nextId, cls);
        return cls;
    }

    /** The user with this token buys the class, valid between the two times (epoch ms). */
    public synchronized void buy(String token, long classId, long validStartTime, long validEndTime) {
        JSONObject user = usersByToken.get(token);
        JSONObject cls = classes.get(classId);
        if (user == null || cls == null)
            throw new IllegalArgumentException("no user or class");
        JSONObject my = new JSONObject(true);
        my.put("id", ++nextId);
        my.put("classId", classId);
        my.put("lessonId", cls.getLongValue("lessonId"));
        my.put("studentUserId", user.getLongValue("id"));
        my.put("applyTime", System.currentTimeMillis());
        my.put("payTime", System.currentTimeMillis());
        my.put("status", 1);
        my.put("isValid", 1);
        my.put("validStartTime", validStartTime);
        my.put("validEndTime", validEndTime);
        purchases.put(user.getLongValue("id") + ":" + classId, my);
    }

    public synchronized long addShortVideo(String url, String posterUrl) {
        JSONObject video = new JSONObject(true);
        video.put("id", ++nextId);
        video.put("url", url);
        video.put("posterUlr", posterUrl);
        shortVideos.put(nextId, video);
        return nextId;
    }

    /** A private lesson the student booked with the teacher; returns its order number. */
    public synchronized String addOrder(JSONObject teacher, String studentToken, long bookStartTime, long bookEndTime) {
        JSONObject student = usersByToken.get(studentToken);
        if (student == null)
            throw new IllegalArgumentException("no student");
        JSONObject order = new JSONObject(true);
        order.put("orderNum", "PL" + (++nextId));
        order.put("bookFromUserId", teacher.getLongValue("id"));
        order.put("bookToUserId", student.getLongValue("id"));
        order.put("payStatus", 1);
        order.put("status", 0);
        order.put("bookStartTime", bookStartTime);
        order.put("bookEndTime", bookEndTime);
        order.put("userAccount", publicUser(teacher));
        orders.put(order.getString("orderNum"), order);
        return order.getString("orderNum");
    }

    public synchronized void publishVersion(long versionCode, String versionName, String appUrl, String memo) {
        latestVersion = new JSONObject(true);
        latestVersion.put("versionCode", versionCode);
        latestVersion.put("versionName", versionName);
        latestVersion.put("appUrl", appUrl);
        latestVersion.put("memo", memo);
    }

    // ---------------------------------------------------------------- phone app

    /** The code the server issued last, as the TV shows it. */
    public synchronized String latestQrCode() {
        return latestQrCode;
    }

    /**
     * The phone app scans a code: the signed-in user picks content of a type (2 lesson class,
     * 3 short video, 4 private lesson) with its data as JSON.
     */
    public synchronized void scan(String qrcode, String token, int type, String data) {
        JSONObject code = qrCodes.get(qrcode);
        if (code == null || !usersByToken.containsKey(token))
            throw new IllegalArgumentException("no such code or user");
        JSONObject content = new JSONObject(true);
        content.put("type", type);
        content.put("data", data);
        code.put("token", token);
        code.put("content", content.toJSONString());
    }

    // ---------------------------------------------------------------- what it got

    public synchronized List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests)
            if (request.path.equals(path))
                found.add(request);
        return found;
    }

    // ---------------------------------------------------------------- the API

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Repeated slashes count as one, as web servers merge them.
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/qr/") && path.endsWith(".png")) {
                send(exchange, "image/png", qrPng(path.substring(4, path.length() - 4)));
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            Request request = new Request(exchange.getRequestMethod(),
                    path.startsWith(basePath) ? path.substring(basePath.length()) : path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), headers, read(exchange.getRequestBody()));
            String answer;
            synchronized (this) {
                requests.add(request);
                answer = answer(request).toJSONString();
            }
            send(exchange, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private JSONObject answer(Request request) {
        JSONObject user = usersByToken.get(request.headers.get("rd_session"));
        Map<String, String> q = request.query;
        switch (request.path) {
            case "/qrlogin/qr": {
                String qrcode = UUID.randomUUID().toString().replace("-", "");
                JSONObject code = new JSONObject(true);
                code.put("qrcode", qrcode);
                qrCodes.put(qrcode, code);
                latestQrCode = qrcode;
                JSONObject data = new JSONObject(true);
                data.put("qrUrl", root + "qr/" + qrcode + ".png");
                data.put("qrcode", qrcode);
                return ok(data);
            }
            case "/qrlogin/login/check": {
                JSONObject code = qrCodes.get(q.get("qrcode"));
                if (code == null)
                    return fail(RESULT_FAIL, "二维码无效");
                JSONObject data = new JSONObject(true);
                data.put("qrcode", code.getString("qrcode"));
                data.put("token", code.getString("token"));
                data.put("content", code.containsKey("content") ? code.getString("content") : "");
                return ok(data);
            }
            case "/browse/lesson/lesson/home": {
                JSONObject lesson = lessons.get(number(q.get("lessonId")));
                if (lesson == null)
                    return fail(RESULT_FAIL, "课程不存在");
                JSONObject data = (JSONObject) lesson.clone();
                JSONArray classList = new JSONArray();
                for (JSONObject cls : classes.values())
                    if (cls.getLongValue("lessonId") == lesson.getLongValue("id"))
                        classList.add(publicClass(cls, user));
                data.put("classList", classList);
                return ok(data);
            }
            case "/browse/lesson/lesson/class": {
                JSONObject cls = classes.get(number(q.get("classId")));
                if (cls == null || cls.getLongValue("lessonId") != number(q.get("lessonId")))
                    return fail(RESULT_FAIL, "课时不存在");
                return ok(publicClass(cls, user));
            }
            case "/lesson/order/class/url": {
                JSONObject cls = classes.get(number(q.get("classId")));
                if (cls == null)
                    return fail(RESULT_FAIL, "课时不存在");
                JSONObject data = new JSONObject(true);
                data.put("urlList", cls.containsKey("urlList") ? cls.get("urlList") : new JSONArray());
                if (cls.containsKey("playRtmpUrl")) {
                    JSONObject live = new JSONObject(true);
                    live.put("playRtmpUrl", cls.getString("playRtmpUrl"));
                    data.put("liveUrl", live);
                }
                return ok(data);
            }
            case "/shortvideo/examine/get/details": {
                JSONObject video = shortVideos.get(number(q.get("id")));
                return video == null ? fail(RESULT_FAIL, "视频不存在") : ok(video);
            }
            case "/app/version/last/v2": {
                JSONObject data = latestVersion == null ? new JSONObject(true) : (JSONObject) latestVersion.clone();
                long running = number(request.headers.get("versioncode"));
                data.put("isUpdate", latestVersion != null && latestVersion.getLongValue("versionCode") > running ? 1 : 0);
                return ok(data);
            }
            case "/account/get/userinformation":
                return user == null ? expired() : ok(user);
            case "/private/lesson/student/order": {
                if (user == null)
                    return expired();
                JSONObject order = orders.get(q.get("orderNum"));
                if (order == null || order.getLongValue("bookToUserId") != user.getLongValue("id"))
                    return fail(RESULT_FAIL, "订单不存在");
                return ok(order);
            }
            case "/private/lesson/room/add/log":
            case "/private/lesson/room/heart/beat/creat":
                return user == null ? expired() : ok(null);
            default:
                return fail(RESULT_FAIL, "no such path: " + request.path);
        }
    }

    private static JSONObject expired() {
        return fail(RESULT_SESSION_EXPIRED, "请重新登录");
    }

    private JSONObject publicClass(JSONObject cls, JSONObject user) {
        JSONObject data = new JSONObject(true);
        for (String key : new String[]{"id", "lessonId", "title", "freeType", "isLive", "liveBeginTime"})
            if (cls.containsKey(key))
                data.put(key, cls.get(key));
        if (user != null)
            data.put("myClass", purchases.get(user.getLongValue("id") + ":" + cls.getLongValue("id")));
        return data;
    }

    private static JSONObject publicUser(JSONObject user) {
        JSONObject data = (JSONObject) user.clone();
        data.remove("token");
        data.remove("mobilePhone");
        return data;
    }

    private static JSONObject ok(Object data) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("result", 0);
        envelope.put("msg", "ok");
        envelope.put("data", data);
        return envelope;
    }

    private static JSONObject fail(int result, String msg) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("result", result);
        envelope.put("msg", msg);
        return envelope;
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] qrPng(String qrcode) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(qrcode, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++)
            for (int y = 0; y < matrix.getHeight(); y++)
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
