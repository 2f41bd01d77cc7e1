/*
 * Stand-in for the app's backend server and its OSS (object storage) host, for tests and the
 * start run: a small com.sun.net.httpserver server on 127.0.0.1 with a free port, an in-memory
 * Store and the seed data file stubs/seed.json. Endpoints follow shared/API.md; each area
 * registers its own in its *Api class. Not part of the app.
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {

    /** An API call's answer with a non-zero code. */
    public static class ApiException extends Exception {
        final int code;

        public ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One endpoint: returns the envelope's data (a JSON-able object, or null). */
    public interface Endpoint {
        Object handle(Req req) throws ApiException;
    }

    /** A raw handler for non-envelope paths (OSS, media). */
    public interface RawHandler {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    /** The request's query and form values. */
    public class Req {
        public final Map<String, String> params;

        Req(Map<String, String> params) {
            this.params = params;
        }

        public String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int integer(String name, int def) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double number(String name) {
            try {
                return Double.parseDouble(str(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The logged-in user of access_token, or null. */
        public Store.User viewer() {
            return store.userByAccessToken(str("access_token"));
        }

        /** The logged-in user; answers the app's "please log in" error otherwise. */
        public Store.User user() throws ApiException {
            Store.User u = viewer();
            if (u == null) {
                throw new ApiException(401, "请先登录");
            }
            return u;
        }

        public int page() {
            return Math.max(1, integer("page", 1));
        }

        public int limit() {
            return Math.max(1, integer("limit", 10));
        }
    }

    private static BackendStub instance;

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> rawHandlers = new ConcurrentHashMap<>();
    /**
     * Raw bodies that the next call to a path answers with HTTP 200 instead of its endpoint's, as a
     * failing server or network would (e.g. {"code":500,"msg":".."} or ""); reset() clears them.
     */
    public final Map<String, String> nextAnswer = new ConcurrentHashMap<>();
    /** Paths of the files served (media and objects), in order. */
    public final java.util.List<String> servedPaths = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer server;
    private String baseUrl;

    /** Starts the stand-in once (per class loader) and points the app's settings at it. */
    public static synchronized BackendStub start() {
        if (instance == null) {
            instance = new BackendStub();
            instance.listen();
        }
        instance.pointAppAtMe();
        return instance;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void onRaw(String pathPrefix, RawHandler handler) {
        rawHandlers.put(pathPrefix, handler);
    }

    /** Empties the store and loads the seed data again. */
    public void reset() {
        store.reset(baseUrl);
        servedPaths.clear();
        nextAnswer.clear();
    }

    private void pointAppAtMe() {
        System.setProperty("wyh.server_url", baseUrl);
        System.setProperty("wyh.oss_token_host", baseUrl + OssStub.TOKEN_PATH);
        System.setProperty("wyh.oss_end_point", baseUrl);
    }

    private void listen() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store.reset(baseUrl);
        PassportApi.register(this);
        UserApi.register(this);
        PublishApi.register(this);
        PostApi.register(this);
        FeedApi.register(this);
        MessageApi.register(this);
        ReviewApi.register(this);
        CourseApi.register(this);
        ArticleApi.register(this);
        OssStub.register(this);
        MediaStub.register(this);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getRawPath();
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                for (Map.Entry<String, RawHandler> e : rawHandlers.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        e.getValue().handle(exchange, body);
                        return;
                    }
                }
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String answer = nextAnswer.remove(path);
            if (answer != null) {
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject envelope = new JSONObject(true);
            synchronized (store) {
                try {
                    Object data = endpoint.handle(new Req(params));
                    envelope.put("code", 0);
                    envelope.put("msg", "");
                    envelope.put("data", data);
                } catch (ApiException e) {
                    envelope.put("code", e.code);
                    envelope.put("msg", e.getMessage());
                    envelope.put("data", null);
                }
            }
            String json = JSON.toJSONString(envelope, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The query and the form are both URL-encoded (UTF-8). */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
        exchange.close();
    }
}
