/*
 * Stand-in for the app's backend (the API hosts of ref/endpoints.md). One process, state in memory, seeded
 * from seed.json beside this class. It routes on the path alone (host ignored, trailing slash optional,
 * /ccbapp prefix accepted), answers the envelope {"status","data","message"}, keys sessions on the
 * JSESSIONID cookie and computes every answer from its state and the request. It also serves the files its
 * data names (generated placeholders) and accepts OSS-style PUT uploads, which it serves back.
 */
package com.belteno.ccb.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public final class BackendStub {

    /** One endpoint: computes the data of the envelope (null = no data) or throws {@link Refused}. */
    public interface Handler {
        JsonElement handle(Req r);
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final State state;
    private HttpServer server;
    private ExecutorService executor;

    public BackendStub() {
        state = new State();
        LoginRoutes.register(this);
        CatalogueRoutes.register(this);
        CartRoutes.register(this);
        AfterSalesRoutes.register(this);
        AccountRoutes.register(this);
        StoreRoutes.register(this);
        ContentRoutes.register(this);
        ReserveRoutes.register(this);
    }

    /** Starts a new stand-in on the given port of the loopback interface (0 = a free port). */
    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub();
        stub.listen(port);
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 18080;
        BackendStub stub = start(port);
        System.out.println("backend stand-in listening on " + stub.baseUrl());
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** The port it is bound to. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** For example http://127.0.0.1:18080 (what ccb.api.base is set to). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The server's state, for tests to read and change (lock on it while doing so). */
    public State state() {
        return state;
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** An endpoint that needs no session. */
    void onOpen(String path, Handler h) {
        routes.put(path, h);
        open.add(path);
    }

    static String normalise(String rawPath) {
        String p = rawPath;
        if (p.startsWith("/ccbapp/") || p.equals("/ccbapp")) p = p.substring("/ccbapp".length());
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? "/" : p;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = normalise(ex.getRequestURI().getRawPath());
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(method)) {
                synchronized (state) {
                    state.files.put(Files.key(path), body);
                }
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                byte[] file;
                synchronized (state) {
                    file = Files.get(state, path);
                }
                if (file != null) {
                    send(ex, 200, Files.contentType(path, file), "HEAD".equals(method) ? new byte[0] : file);
                } else {
                    send(ex, 404, "application/json;charset=utf-8",
                            envelope(404, null, "没有这个接口: " + path).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Req r = new Req(this, state, path, parseParams(ex, body), body, header(ex, "Host"));
            String json;
            synchronized (state) {
                json = answer(path, h, r, cookie(ex));
            }
            send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8",
                    envelope(500, null, "服务器错误: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String answer(String path, Handler h, Req r, String sessionId) {
        State.Session s = sessionId == null ? null : state.sessions.get(sessionId);
        if (!open.contains(path)) {
            if (s == null) return envelope(4002, null, "登录已过期，请重新登录");
            if (s.user.get("cancelled").getAsBoolean()) return envelope(4003, null, "账号已注销");
        }
        r.session = s;
        try {
            JsonElement data = r.urls(h.handle(r));
            return envelope(0, data, "");
        } catch (Refused e) {
            return envelope(e.status, e.data, e.getMessage());
        }
    }

    static String envelope(int status, JsonElement data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (data != null && !data.isJsonNull()) o.add("data", data);
        o.addProperty("message", message == null ? "" : message);
        return o.toString();
    }

    private static Map<String, String> parseParams(HttpExchange ex, byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), m);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    m.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: no parameters from the body
            }
        } else {
            decodeForm(text, m);
        }
        return m;
    }

    private static void decodeForm(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                m.put(k, v);
            }
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static String cookie(HttpExchange ex) {
        java.util.List<String> all = ex.getRequestHeaders().get("Cookie");
        if (all == null) return null;
        for (String line : all) {
            for (String part : line.split(";")) {
                String t = part.trim();
                if (t.startsWith("JSESSIONID=")) return t.substring("JSESSIONID=".length());
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
