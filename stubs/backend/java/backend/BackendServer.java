/*
 * Stand-in replacement of the shop's servers (the real ones cannot be had).
 * A small working backend: it answers every HTTP call the app makes,
 * for every host the app names, from the catalogue in stubs/backend/data plus in-memory state
 * (stamps, users, favourites, orders, consultant messages, ...).
 * HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 (keystore from -Dbackend.keystore, password "changeit");
 * the test JVM maps the hosts to 127.0.0.1 with -Djdk.net.hosts.file=stubs/backend/hosts.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every HTTP request, and HTTPS ones when a keystore is given, in this JVM from one list
 * of routes that the catalogue, accounts and orders register, serving the shop's hosts from local
 * data and in-memory state.
 */
public class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static BackendServer instance;

    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer http;
    private HttpsServer https;
    final Catalogue catalogue;
    final Accounts accounts;
    final Orders orders;

    private BackendServer() {
        catalogue = new Catalogue(Catalogue.dataDir());
        accounts = new Accounts(catalogue);
        orders = new Orders(catalogue, accounts);
        catalogue.routes(this);
        accounts.routes(this);
        orders.routes(this);
        route("*", "GET", "/maps/api/geocode/json", catalogue::geocode);
        // Every request to this payment host, whatever its path or method, gets the same fixed
        // refusal, so no payment made through it can succeed here.
        route("partner.rficb.ru", "*", "*", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", "Операция отклонена платёжной системой");
            return Reply.json(o);
        });
    }

    /** Starts the server once per JVM (HTTP 80, HTTPS 443 when -Dbackend.keystore is set). */
    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        BackendServer s = new BackendServer();
        try {
            String bind = System.getProperty("backend.bind", "127.0.0.1");
            s.http = HttpServer.create(new InetSocketAddress(bind, Integer.getInteger("backend.http.port", 80)), 50);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(Executors.newCachedThreadPool());
            s.http.start();
            String ks = System.getProperty("backend.keystore");
            if (ks != null) {
                s.https = HttpsServer.create(new InetSocketAddress(bind, Integer.getInteger("backend.https.port", 443)), 50);
                s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
                s.https.createContext("/", s::serve);
                s.https.setExecutor(Executors.newCachedThreadPool());
                s.https.start();
            } else {
                System.err.println("backend: no -Dbackend.keystore, HTTPS not served");
            }
        } catch (Exception e) {
            s.stopServers();
            throw new IllegalStateException("backend: cannot start", e);
        }
        instance = s;
        return s;
    }

    /** Stops the server (a later start() starts a fresh one). */
    public static synchronized void stop() {
        if (instance != null) instance.stopServers();
        instance = null;
    }

    /** Clears the mutable state (stamps, users, favourites, orders, messages, ...). */
    public static synchronized void reset() {
        if (instance != null) {
            instance.accounts.reset();
            instance.orders.reset();
        }
    }

    /** State for the tests: the e-mail whose session the stamp holds (registration or log-in), or null. */
    public static synchronized String userOf(String stamp) {
        return instance == null ? null : instance.accounts.userOf(stamp);
    }

    /** State for the tests: the stored password of the e-mail, or null when it is not registered. */
    public static synchronized String passwordOf(String email) {
        return instance == null ? null : instance.accounts.passwordOf(email);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: serving " + instance.routes.size() + " routes; hosts file: stubs/backend/hosts");
        Thread.currentThread().join();
    }

    private void stopServers() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    private static SSLContext sslContext(String path) throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(path.endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        initJdkTls(ctx);
        return ctx;
    }

    /**
     * Under Robolectric, Conscrypt is the first security provider; the JDK's TLS (this server's side) builds its
     * table of curves once, through the first provider of "EC" parameters, and Conscrypt refuses the binary curves
     * there, which breaks the JDK's TLS for the whole JVM. So that table is built once with Conscrypt set aside.
     */
    private static void initJdkTls(SSLContext ctx) {
        List<Provider> aside = new ArrayList<Provider>();
        for (Provider p : Security.getProviders()) {
            if (p.getName().startsWith("Conscrypt")) {
                aside.add(p);
                Security.removeProvider(p.getName());
            }
        }
        try {
            ctx.createSSLEngine();
        } finally {
            for (int i = aside.size() - 1; i >= 0; i--) Security.insertProviderAt(aside.get(i), 1);
        }
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** A handler answering with a JSON element (errors become {"error": msg}). */
    interface JsonHandler {
        JsonElement handle(Req r) throws Exception;
    }

    private static class Route {
        final Set<String> hosts;
        final String method;
        final String path;
        final Handler handler;

        Route(String hosts, String method, String path, Handler handler) {
            this.hosts = new HashSet<String>(Arrays.asList(hosts.split(" ")));
            this.method = method;
            this.path = path;
            this.handler = handler;
        }

        boolean matches(Req r) {
            return (hosts.contains("*") || hosts.contains(r.host))
                    && (method.equals("*") || method.equals(r.method))
                    && (path.equals("*") || path.equals(r.path));
        }
    }

    /** hosts: space-separated, "*" = any; method "GET"/"POST"/"*". */
    void route(String hosts, String method, String path, Handler h) {
        routes.add(new Route(hosts, method, path, h));
    }

    void json(String hosts, String method, String path, JsonHandler h) {
        route(hosts, method, path, r -> Reply.json(h.handle(r)));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = new Req(ex);
            reply = dispatch(req);
        } catch (Bad e) {
            reply = Reply.json(error(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(error("Внутренняя ошибка сервера")).status(500);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (reply.body == null || reply.status == 304) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply dispatch(Req r) throws Exception {
        for (Route route : routes) {
            if (route.matches(r)) {
                try {
                    return route.handler.handle(r);
                } catch (Bad e) {
                    return Reply.json(error(e.getMessage()));
                }
            }
        }
        // Any unrouted GET for a .png, .jpg, .jpeg, .gif or .svg path gets one of the catalogue's
        // placeholder discs instead of the named picture, always typed image/png with the fixed
        // catalogue Last-Modified, whatever the extension.
        if (r.method.equals("GET") && r.path.matches("(?i).+\\.(png|jpe?g|gif|svg)$")) return Reply.image(catalogue.image(r.path));
        return Reply.json(error("Не найдено: " + r.host + r.path)).status(404);
    }

    static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o;
    }

    // ---------------------------------------------------------------- request / reply

    /** A bad or missing request parameter: answered with the response class's error field. */
    static class Bad extends RuntimeException {
        Bad(String msg) {
            super(msg);
        }
    }

    /** One request: host (no port), method, path, parameters (query, JSON or form body). */
    static class Req {
        final String host;
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        JsonObject body = new JsonObject();

        Req(HttpExchange ex) throws IOException {
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            // the app may send a second '?' (E6) and a trailing '&'; split on both
            parseQuery(ex.getRequestURI().getRawQuery());
            if (method.equals("POST")) {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    // T2/T3: JSON body, whatever the Content-Type (T3 sends text/plain)
                    try {
                        body = JsonParser.parseString(text).getAsJsonObject();
                    } catch (RuntimeException e) {
                        throw new Bad("Некорректный JSON в теле запроса");
                    }
                    for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) add(e.getKey(), e.getValue().getAsString());
                    }
                } else {
                    parseQuery(text);
                }
            }
        }

        private void parseQuery(String raw) {
            if (raw == null) return;
            for (String part : raw.split("[&?]")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                String v = eq < 0 ? "" : part.substring(eq + 1);
                add(decode(k), decode(v));
            }
        }

        private void add(String k, String v) {
            List<String> l = params.get(k);
            if (l == null) params.put(k, l = new ArrayList<String>());
            l.add(v);
        }

        /** Percent/plus decoding; raw UTF-8 bytes (unencoded T1 values arrive as Latin-1 chars) are kept. */
        static String decode(String s) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '%' && i + 2 < s.length() && isHex(s, i + 1)) {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                } else if (c == '+') {
                    out.write(' ');
                } else if (c < 0x100) {
                    out.write(c);
                } else {
                    byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                    out.write(b, 0, b.length);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static boolean isHex(String s, int i) {
            return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
        }

        /** The parameter's first value, or null when absent. */
        String get(String k) {
            List<String> l = params.get(k);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        List<String> all(String k) {
            List<String> l = params.get(k);
            return l == null ? new ArrayList<String>() : l;
        }

        String get(String k, String dflt) {
            String v = get(k);
            return v == null || v.isEmpty() ? dflt : v;
        }

        /** A parameter that must be present and non-empty. */
        String need(String k) {
            String v = get(k);
            if (v == null || v.trim().isEmpty()) throw new Bad("Не указан параметр " + k);
            return v.trim();
        }

        int intParam(String k, int dflt) {
            String v = get(k);
            if (v == null || v.isEmpty()) return dflt;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Bad("Неверное значение параметра " + k + ": " + v);
            }
        }

        Double doubleParam(String k) {
            String v = get(k);
            if (v == null || v.isEmpty()) return null;
            try {
                return Double.valueOf(v.trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                throw new Bad("Неверное значение параметра " + k + ": " + v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static class Reply {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Reply json(JsonElement e) {
            Reply r = new Reply();
            r.body = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply notModified() {
            Reply r = new Reply();
            r.status = 304;
            return r;
        }

        static Reply image(byte[] png) {
            Reply r = new Reply();
            r.body = png;
            r.type = "image/png";
            return r.lastModified(Catalogue.DATA_TIME);
        }

        Reply status(int s) {
            status = s;
            return this;
        }

        Reply lastModified(long millis) {
            headers.put("Last-Modified", httpDate(millis));
            return this;
        }
    }

    static String httpDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }
}
