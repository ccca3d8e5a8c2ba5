/*
 * Stand-in for the app's API server, which can't be had. A small working replacement on the JDK's
 * com.sun.net.httpserver: the /wallp/... endpoints of SdkUrlApi.URL that the app calls (signed form
 * POSTs, answered with HTTP 200 and {ret,msg,content}), the placeholder media it makes itself
 * (/media/...), and tiny HTML pages for the app's WebViews (/h5/..., /pay/<sn>).
 * Every URL it hands out is on http://127.0.0.1:<port>.
 *
 * Run: java -cp target/test-classes apistub.ApiServer <port> [app key]
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    public static final String DEFAULT_APP_KEY = "bnwp-local-sign-key";
    private static final Pattern MEDIA = Pattern.compile("/media/([A-Za-z0-9_]+)-([0-9a-f]{6})\\.(png|mp4)");

    private int requestedPort;
    private final String appKey;
    private HttpServer http;
    private ExecutorService pool;
    private Api api;
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, String> lastReply = new HashMap<>();
    private final Map<String, Consumer<Map<String, Object>>> edits = new HashMap<>();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();

    /** port 0 takes any free port; appKey null turns the sign check off. */
    public ApiServer(int port, String appKey) {
        this.requestedPort = port;
        this.appKey = appKey;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_APP_KEY);
        server.start();
        System.out.println("API stand-in listening on " + server.getBaseUrl());
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        requestedPort = http.getAddress().getPort(); // a restart after stop() comes back on the same port
        api = new Api("http://127.0.0.1:" + http.getAddress().getPort());
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Marks a VIP order paid (the only way an order becomes paid). */
    public synchronized void markPaid(String sn) {
        api.markPaid(sn);
    }

    /** The fields of the last request to a path such as "/wallp/image/like", or null. */
    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> p = lastParams.get(path);
        return p == null ? null : Collections.unmodifiableMap(p);
    }

    /** The JSON text of the last reply on a path (e.g. to read the sn that /wallp/fu/init made), or null. */
    public synchronized String lastReply(String path) {
        return lastReply.get(path);
    }

    /** A test's own call: the next reply on a path is changed by edit before it is sent (a refusal, an odd field). */
    public synchronized void editNext(String path, Consumer<Map<String, Object>> edit) {
        edits.put(path, edit);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            if (path.startsWith("/wallp/")) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                Map<String, String> p = new LinkedHashMap<>(query);
                try {
                    parseForm(body, p);
                } catch (RuntimeException e) {
                    // a malformed body keeps the fields read so far and fails the sign check below
                }
                String reply;
                synchronized (this) {
                    lastParams.put(path, p);
                    Map<String, Object> r;
                    try {
                        r = signOk(p) ? api.call(path, p) : Api.fail("签名错误");
                    } catch (RuntimeException e) {
                        r = Api.fail("服务器错误: " + e);
                    }
                    if (edits.containsKey(path)) edits.remove(path).accept(r);
                    reply = json(r);
                    lastReply.put(path, reply);
                }
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher m = MEDIA.matcher(path);
            if (m.matches()) {
                byte[] data = mediaCache.computeIfAbsent(path, k -> {
                    int rgb = Integer.parseInt(m.group(2), 16);
                    try {
                        return "mp4".equals(m.group(3)) ? Media.mp4(rgb)
                                : m.group(1).endsWith("_s") ? Media.png(rgb, 90, 160) : Media.png(rgb, 180, 320);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });
                send(ex, 200, "mp4".equals(m.group(3)) ? "video/mp4" : "image/png", data);
                return;
            }
            String html;
            synchronized (this) {
                html = page(path, query);
            }
            if (html == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The WebView pages: H5 activity pages and the in-app pay page. */
    private String page(String path, Map<String, String> q) {
        String uid = q.containsKey("uid") ? "用户 " + q.get("uid") + "。" : "";
        if (path.equals("/h5/luck")) return html("幸运大转盘", "本地替身页面: 活动暂未开放。" + uid);
        if (path.equals("/h5/red")) return html("天天领红包", "本地替身页面: 活动暂未开放。" + uid);
        if (path.startsWith("/pay/")) {
            String text = api.orderText(path.substring(5));
            return text == null ? null : html("订单支付", text);
        }
        return null;
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><p>" + esc(text) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** MyCommon.getSign: sorted keys, key=value joined, plus the app key, md5 hex (any case). */
    private boolean signOk(Map<String, String> p) {
        if (appKey == null) return true;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.append(appKey).toString()).equalsIgnoreCase(p.get("sign"));
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> out) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            if (!k.isEmpty()) out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** JSON text of maps, lists, strings, numbers and booleans; never null (a Java null is written as ""). */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                sb.append(sep);
                write(sb, v);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
