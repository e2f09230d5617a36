// Stand-in for the app's HTTP backend (the real server can't be had here): the HTTP server on 127.0.0.1, request parsing, dispatch, the JSON envelope and the entry points.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every API path answers HTTP 200 with {"code","msg","message","data"}; code 200 is success. Both GET (query) and
 * POST (JSON, form or multipart body) are accepted on every path. Pages under /h5/ are HTML, files are served from
 * /files/. All state lives in {@link Store}; requests are handled one at a time under {@link #LOCK}.
 */
public final class BackendServer {
    static final Object LOCK = new Object();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService pool;

    static {
        System.setProperty("java.awt.headless", "true");
        AccountApi.register();
        WalletApi.register();
        Pages.register();
    }

    private BackendServer() {
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A failure answered as {"code": code, "msg": message, ...}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-envelope answer: an image, an HTML page or a redirect (location set). */
    static final class Raw {
        final String type;
        final byte[] body;
        final String location;

        Raw(String type, byte[] body, String location) {
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    /** One request: its parameters (query, then body), the logged-in account and the uploaded file if any. */
    static final class Req {
        final JsonObject p = new JsonObject();
        final String device;
        final String base;
        final boolean post;
        Store.Account user;
        byte[] file;
        String fileName = "";

        Req(HttpExchange ex) {
            String d = ex.getRequestHeaders().getFirst("deviceNo");
            device = d == null ? "" : d;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        }

        /** The value as text, "" when absent or null. */
        String s(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        long l(String key, long def) {
            try {
                return Long.parseLong(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String key, int def) {
            return (int) l(key, def);
        }

        /** An amount in yuan as cents; -1 when absent or not a number. */
        long cents(String key) {
            try {
                double v = Double.parseDouble(s(key));
                return Double.isNaN(v) || Double.isInfinite(v) ? -1 : Math.round(v * 100);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    static void api(String path, boolean auth, Handler handler) {
        ROUTES.put(path, new Route(auth, handler));
    }

    static ApiError fail(String message) {
        return new ApiError(400, message);
    }

    /** Starts the server on 127.0.0.1 (0 = any free port) and returns the bound port; a running server is kept. */
    public static synchronized int start(int port) {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", BackendServer::handle);
        server.start();
        synchronized (LOCK) {
            Store.announceServiceAccount();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** Clears all state and reloads the data files. */
    public static void reset() {
        synchronized (LOCK) {
            Store.reset();
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "18080"));
        System.out.println("backend stand-in listening on http://127.0.0.1:" + start(port));
    }

    /** Test only: the outside billing service reports the recharge order paid; false if unknown or already paid. */
    public static boolean payOrder(String orderNo) {
        synchronized (LOCK) {
            return WalletApi.payOrder(orderNo);
        }
    }

    /** Test only: the last SMS code "sent" to this phone (login/register/reset or a card's bank mobile), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return Store.lastSms.get(phone);
        }
    }

    /** Test only: the text of the image captcha last shown to this device, or null. */
    public static String captchaCode(String deviceNo) {
        synchronized (LOCK) {
            return Store.captchas.get(deviceNo);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                Path f = Store.file(path.substring(7));
                if (f == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), null);
                } else {
                    String type = Files.probeContentType(f);
                    send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f), null);
                }
                return;
            }
            Req r = new Req(ex);
            Object out;
            synchronized (LOCK) {
                out = dispatch(ex, r, path);
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                send(ex, raw.location != null ? 302 : 200, raw.type, raw.body, raw.location);
            } else {
                sendJson(ex, 200, "ok", out);
            }
        } catch (ApiError e) {
            sendJson(ex, e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, "服务器错误：" + e, null);
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(HttpExchange ex, Req r, String path) throws Exception {
        Route route = ROUTES.get(path);
        try {
            parseParams(ex, r);
            if (route == null) {
                throw new ApiError(404, "接口不存在：" + path);
            }
            Store.expireTransfers();
            String token = ex.getRequestHeaders().getFirst("Authorization");
            r.user = token == null ? null : Store.tokens.get(token.trim());
            if (route.auth && r.user == null) {
                throw new ApiError(401, "登录已失效，请重新登录");
            }
            return route.handler.handle(r);
        } catch (ApiError e) {
            if (!path.startsWith("/h5/")) {
                throw e;
            }
            return r.post ? Pages.result(r, false, e.getMessage()) : Pages.message(e.getMessage());
        }
    }

    private static void parseParams(HttpExchange ex, Req r) throws IOException {
        parseForm(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.contains("multipart/form-data")) {
            parseMultipart(r, body, ex.getRequestHeaders().getFirst("Content-Type"));
        } else if (type.contains("application/x-www-form-urlencoded")) {
            parseForm(r, new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return;
            }
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    r.p.add(e.getKey(), e.getValue());
                }
            } catch (RuntimeException e) {
                throw fail("请求格式错误，应为JSON对象");
            }
        }
    }

    private static void parseForm(Req r, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                // a malformed escape: keep the raw text
            }
            if (!k.isEmpty()) {
                r.p.addProperty(k, v);
            }
        }
    }

    /** Text parts become parameters; the first part with a filename (or a non-text content type) is the file. */
    private static void parseMultipart(Req r, byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            throw fail("上传格式错误");
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher nm = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            boolean isFile = fn.find() || (ct.find() && !ct.group(1).toLowerCase().startsWith("text/plain"));
            if (isFile && r.file == null) {
                r.file = content;
                r.fileName = fn.reset().find() ? fn.group(1) : "";
            } else if (!isFile && nm.find()) {
                r.p.addProperty(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void sendJson(HttpExchange ex, int code, String msg, Object data) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        env.addProperty("message", msg);
        env.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String location) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** An ordered map for answers; null values become "" so that the client's optString never reads "null". */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
