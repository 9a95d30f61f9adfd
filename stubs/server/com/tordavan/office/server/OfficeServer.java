/*
 * Stand-in for the unit's office server (and the platform server of the update check and the
 * unit-server list): plain JDK HttpServer on 127.0.0.1 with an ephemeral port, its data in memory,
 * seeded from stubs/office-data.json. Answers are JSON computed from the store and the request:
 * code 1 with the fields the app reads, -1 for a dead session, -2 with a message for a refusal.
 * The class holds the store, the live sessions, the routes and the static pages; it dispatches each
 * request, serves by GET the file that a stored record names in its "path", and gives the endpoint
 * classes their shared helpers (store look-ups, field reads, paging).
 */
package com.tordavan.office.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OfficeServer {

    public interface Handler {
        JsonObject handle(Call c) throws Exception;
    }

    public interface AuthHandler {
        JsonObject handle(Call c, JsonObject user) throws Exception;
    }

    /** The answer form of a stored item. */
    public interface View {
        JsonObject of(JsonObject item) throws Exception;
    }

    /** One request: its JSON body (empty for GET) and its query parameters (decoded). */
    public class Call {
        public final JsonObject body;
        public final Map<String, String> query;

        Call(JsonObject body, Map<String, String> query) {
            this.body = body;
            this.query = query;
        }

        /** The user of the live session named by the request's "code", or null. */
        public JsonObject user() {
            String code = body.has("code") && !body.get("code").isJsonNull()
                    ? body.get("code").getAsString() : query.get("code");
            return sessionUser(code);
        }
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    /** session code -> userid */
    private final Map<String, String> sessions = new HashMap<>();

    private OfficeServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
    }

    /** Starts a server seeded from stubs/office-data.json (relative to the working directory). */
    public static OfficeServer start() {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "office-data.json"), StandardCharsets.UTF_8)) {
            OfficeServer server = new OfficeServer(JsonParser.parseReader(reader).getAsJsonObject());
            server.register();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Endpoints of every area: one line each. */
    private void register() {
        UserEndpoints.register(this);
        PlanEndpoints.register(this);
        AttendanceEndpoints.register(this);
        NoticeEndpoints.register(this);
        ShellEndpoints.register(this);
        ContactEndpoints.register(this);
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The store (live object; endpoints read and change it). */
    public JsonObject data() {
        return data;
    }

    public void post(String path, Handler h) {
        routes.put("POST " + path, h);
    }

    public void get(String path, Handler h) {
        routes.put("GET " + path, h);
    }

    /** POST that answers -1 unless the request's session is live. */
    public void postAuth(String path, AuthHandler h) {
        post(path, c -> {
            JsonObject user = c.user();
            return user == null ? timedOut() : h.handle(c, user);
        });
    }

    /** A static HTML page served by GET at path. */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    /** Opens a new live session for the user and returns its code. */
    public synchronized String openSession(JsonObject user) {
        String code = UUID.randomUUID().toString().replace("-", "");
        sessions.put(code, user.get("userid").getAsString());
        return code;
    }

    synchronized JsonObject sessionUser(String code) {
        String userid = code == null ? null : sessions.get(code);
        if (userid == null) return null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (userid.equals(e.getAsJsonObject().get("userid").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        return o;
    }

    public static JsonObject refused(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", -2);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject timedOut() {
        JsonObject o = new JsonObject();
        o.addProperty("code", -1);
        o.addProperty("message", "登录已超时");
        return o;
    }

    /** ok() with key: the page of items that the request asks for, each in its view. "page" counts from 1
     *  (0 and none: the first), "pagesize" defaults to 10. */
    public static JsonObject pageOf(Call c, String key, List<JsonObject> items, View view) throws Exception {
        int page = c.body.has("page") ? Math.max(1, c.body.get("page").getAsInt()) : 1;
        int size = c.body.has("pagesize") ? c.body.get("pagesize").getAsInt() : 10;
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) shown.add(view.of(items.get(i)));
        JsonObject answer = ok();
        answer.add(key, shown);
        return answer;
    }

    /** The first object of the store's array whose field is value, or null. */
    public static JsonObject find(OfficeServer s, String store, String field, String value) {
        for (JsonElement e : s.data.getAsJsonArray(store)) {
            if (is(e.getAsJsonObject(), field, value)) return e.getAsJsonObject();
        }
        return null;
    }

    public static JsonObject user(OfficeServer s, String userid) {
        return find(s, "users", "userid", userid);
    }

    /** The name of the user's unit, or null. */
    public static String unitName(OfficeServer s, JsonObject user) {
        JsonObject unit = find(s, "units", "unitId", str(user, "unitId"));
        return unit == null ? null : str(unit, "unitName");
    }

    public static String id(JsonObject user) {
        return str(user, "userid");
    }

    /** The field as text; null when it is missing or JSON null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The field as text; "" when it is missing or JSON null. */
    public static String text(JsonObject o, String key) {
        String value = str(o, key);
        return value == null ? "" : value;
    }

    public static boolean is(JsonObject o, String key, String value) {
        return value != null && value.equals(str(o, key));
    }

    /** Whether the array under key holds value. */
    public static boolean has(JsonObject o, String key, String value) {
        if (!o.has(key)) return false;
        for (JsonElement e : o.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    /** The array under key, added to o when missing. */
    public static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && pages.containsKey(path)) {
                reply(exchange, 200, "text/html; charset=utf-8", pages.get(path));
                return;
            }
            Handler handler = routes.get(method + " " + path);
            if (handler == null) {
                JsonObject file = "GET".equals(method) ? file(path) : null;
                if (file != null) {
                    reply(exchange, 200, "application/octet-stream", str(file, "name"));
                } else {
                    reply(exchange, 404, "text/plain; charset=utf-8", "not found: " + method + " " + path);
                }
                return;
            }
            String text = read(exchange.getRequestBody());
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            Call call = new Call(body, query(exchange.getRequestURI().getRawQuery()));
            JsonObject answer;
            synchronized (this) {
                answer = handler.handle(call);
            }
            reply(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The stored record whose "path" is path (an attachment of a plan, notice, reply...), or null. */
    private synchronized JsonObject file(String path) {
        return named(data, path);
    }

    /** The record at any depth of e whose "path" is path, or null. */
    private static JsonObject named(JsonElement e, String path) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                JsonObject found = named(item, path);
                if (found != null) return found;
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("path") && o.get("path").isJsonPrimitive() && path.equals(o.get("path").getAsString())) return o;
            for (Map.Entry<String, JsonElement> field : o.entrySet()) {
                JsonObject found = named(field.getValue(), path);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
