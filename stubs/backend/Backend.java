/*
 * Stand-in for the app's REST backend (the server that API.md describes), used by the tests and the
 * start command in place of the remote service. It runs in-process on 127.0.0.1 with the JDK's
 * HttpServer, keeps all data in memory, checks owner and shop-employee tokens, passwords and PINs,
 * and computes orders, taxes, refunds, credit notes and cash-session figures itself. Mails that the
 * real service would send are logged and can be read with mails(). Owners are always on the
 * standard subscription, never premium.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    /** Who may call a route: nobody checked, the owner token, a shop-employee token, or either. */
    enum Auth { NONE, OWN, SE, ANY }

    interface Handler {
        Res handle(Req req);
    }

    private record Route(String method, String[] parts, Auth auth, Handler handler) {
    }

    /** One call: path parameters, query, body and the caller that its token names. */
    static class Req {
        String method, path, body;
        Map<String, String> params = new HashMap<>();
        Map<String, String> query = new HashMap<>();
        JsonObject owner;      // the owner the token belongs to (OWN, or SE whose employee owns the shop)
        JsonObject se;         // the shop employee of an SE token
        JsonObject shop;       // the shop of an SE token

        int id(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                throw new Fail(404, "Resource not found");
            }
        }

        JsonObject json() {
            return body == null || body.trim().isEmpty() ? new JsonObject() : parse().getAsJsonObject();
        }

        JsonArray jsonArray() {
            return parse().getAsJsonArray();
        }

        private JsonElement parse() {
            try {
                return JsonParser.parseString(body);
            } catch (RuntimeException e) {
                throw new Fail(400, "Malformed JSON");
            }
        }
    }

    /** An answer: status, body and its content type, and extra headers. */
    static class Res {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Res json(int status, JsonElement e) {
            return new Res(status, e.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Res text(int status, String s) {
            return new Res(status, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        static Res empty() {
            return new Res(204, null, null);
        }

        /** 204 once the work that gave {@code done} is over. */
        static Res empty(Object done) {
            return empty();
        }

        static Res redirect(String location) {
            Res r = new Res(302, null, null);
            r.headers.put("Location", location);
            return r;
        }
    }

    /**
     * Ends a call with an error. Account routes (/services) answer {"error": value}, which the
     * client parses; POS routes answer the plain message, which the client shows as it is.
     */
    static class Fail extends RuntimeException {
        final int status;
        final JsonElement value;

        Fail(int status, String message) {
            this(status, new JsonPrimitive(message));
        }

        Fail(int status, JsonElement value) {
            super(value.isJsonPrimitive() ? value.getAsString() : value.toString());
            this.status = status;
            this.value = value;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    final Store db = new Store();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        new Accounts(this).register();
        Catalog catalog = new Catalog(this);
        catalog.register();
        new Sales(this, catalog).register();
    }

    /** Starts a backend on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The mails sent so far, oldest first; each is "To: ...\nSubject: ...\n\nbody". */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Backend backend = start(port);
        System.out.println(backend.baseUrl());
    }

    // ---- used by the route groups ----

    void on(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern.substring(1).split("/"), auth, handler));
    }

    synchronized void mail(String to, String subject, String body) {
        mails.add("To: " + to + "\nSubject: " + subject + "\n\n" + body);
    }

    String token() {
        return String.format("%040x", new java.math.BigInteger(160, random));
    }

    /** The current date in the app's format, e.g. 2024-03-01T14:05:00+0100. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date());
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** An id from a number, a numeric string or an object with an "id"; null otherwise. */
    static Integer idOf(JsonElement e) {
        if (e != null && e.isJsonObject()) return idOf(e.getAsJsonObject().get("id"));
        try {
            return e == null || !e.isJsonPrimitive() ? null : (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static List<Integer> idsOf(JsonElement e) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement item : e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray()) {
            if (idOf(item) != null) ids.add(idOf(item));
        }
        return ids;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsDouble();
        } catch (RuntimeException ex) {
            throw new Fail(400, "'" + key + "' must be a number");
        }
    }

    static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    static double d(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    /** Adds one to a counter of o and returns the new value. */
    static int bump(JsonObject o, String key) {
        o.addProperty(key, i(o, key) + 1);
        return i(o, key);
    }

    static JsonArray map(List<JsonObject> rows, java.util.function.Function<JsonObject, JsonElement> f) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) list.add(f.apply(row));
        return list;
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A copy of o without the server's own keys (those starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            if (!en.getKey().startsWith("_")) copy.add(en.getKey(), en.getValue().deepCopy());
        }
        return copy;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            JsonElement v = toJson(kv[i + 1]);
            // Nulls are left out, as the app's own Gson does.
            if (!v.isJsonNull()) o.add((String) kv[i], v);
        }
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            req.path = ex.getRequestURI().getRawPath();
            req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseQuery(ex.getRequestURI().getRawQuery(), req.query);
            res = dispatch(req, ex.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.text(500, "Internal error: " + e);
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.body == null) {
            ex.sendResponseHeaders(res.status, -1);
        } else {
            ex.sendResponseHeaders(res.status, res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    private Res dispatch(Req req, String authorization) {
        String[] parts = req.path.length() > 1 ? req.path.substring(1).split("/") : new String[0];
        for (int i = 0; i < parts.length; i++) parts[i] = decode(parts[i]);
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = match(route.parts, parts);
            if (params == null) continue;
            pathKnown = true;
            if (!route.method.equals(req.method)) continue;
            req.params = params;
            boolean services = req.path.startsWith("/services");
            synchronized (this) {
                try {
                    authenticate(req, route.auth, authorization);
                    return route.handler.handle(req);
                } catch (Fail f) {
                    if (services || !f.value.isJsonPrimitive()) return Res.json(f.status, obj("error", f.value));
                    return Res.text(f.status, f.getMessage());
                }
            }
        }
        return pathKnown ? Res.text(405, "Method not allowed") : Res.text(404, "Resource not found");
    }

    private void authenticate(Req req, Auth auth, String authorization) {
        if (auth == Auth.NONE) return;
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring(7).trim() : null;
        if (token == null || token.isEmpty()) throw new Fail(401, "Missing token");
        Integer ownerId = db.ownerTokens.get(token);
        Integer seId = db.seTokens.get(token);
        if (seId != null) {
            req.se = db.shopEmployees.get(seId);
            req.shop = db.shops.get(i(req.se, "_shop"));
            // The owner's own entry in a shop also speaks for the owner on account routes.
            int employeeId = i(req.se, "_employee");
            if (i(req.shop, "_owner") == employeeId) req.owner = db.employees.get(employeeId);
        }
        if (ownerId != null) req.owner = db.employees.get(ownerId);
        boolean ok = auth == Auth.ANY ? (req.owner != null || req.se != null)
                : auth == Auth.OWN ? req.owner != null : req.se != null;
        if (!ok) throw new Fail(401, "Invalid token");
    }

    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) return null;
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                params.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
            } else if (!pattern[i].equals(parts[i])) {
                return null;
            }
        }
        return params;
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(decodeForm(pair), "");
            else into.put(decodeForm(pair.substring(0, eq)), decodeForm(pair.substring(eq + 1)));
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        parseQuery(body, form);
        return form;
    }

    private static String decode(String segment) {
        return decodeForm(segment.replace("+", "%2B"));
    }

    private static String decodeForm(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** In-memory tables; every entity is a JSON object, keys starting with "_" stay server-side. */
    static class Store {
        final Table employees = new Table(), shops = new Table(), shopEmployees = new Table();
        final Table articles = new Table(), discounts = new Table(), taxes = new Table();
        final Table categories = new Table(), optionGroups = new Table(), posActions = new Table();
        final Table declinations = new Table(), saleOptions = new Table();
        final Table customers = new Table(), orders = new Table(), orderLines = new Table();
        final Table payments = new Table(), refunds = new Table(), creditNotes = new Table();
        final Table sessions = new Table(), cashFlows = new Table();
        final Table tracabilities = new Table(), events = new Table();
        final Map<String, Integer> ownerTokens = new HashMap<>();
        final Map<String, Integer> seTokens = new HashMap<>();
        final Map<String, byte[]> photos = new HashMap<>();
        final Map<String, String> photoTypes = new HashMap<>();
    }

    static class Table {
        final Map<Integer, JsonObject> rows = new LinkedHashMap<>();
        private int next = 1;

        JsonObject insert(JsonObject o) {
            int id = next++;
            o.addProperty("id", id);
            rows.put(id, o);
            return o;
        }

        JsonObject get(Integer id) {
            return id == null ? null : rows.get(id);
        }

        /** The row that row.key points at, or null. */
        JsonObject ref(JsonObject row, String key) {
            return row.has(key) ? rows.get(row.get(key).getAsInt()) : null;
        }

        JsonObject remove(int id) {
            return rows.remove(id);
        }

        List<JsonObject> all() {
            return new ArrayList<>(rows.values());
        }

        /** The rows whose "_shop" is this shop, in creation order. */
        List<JsonObject> inShop(JsonObject shop) {
            List<JsonObject> list = new ArrayList<>();
            int shopId = i(shop, "id");
            for (JsonObject o : rows.values()) {
                if (o.has("_shop") && i(o, "_shop") == shopId) list.add(o);
            }
            return list;
        }

        /** The row of this shop with that id, or a 404. */
        JsonObject find(JsonObject shop, int id) {
            JsonObject o = rows.get(id);
            if (o == null || !o.has("_shop") || i(o, "_shop") != i(shop, "id")) {
                throw new Fail(404, "Resource not found");
            }
            return o;
        }
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }
}
