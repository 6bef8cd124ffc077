/*
 * A stand-in replacement of the shop's HTTP server, for tests and for trying the app by hand (not the real server).
 * JDK only (com.sun.net.httpserver), bound to 127.0.0.1, state kept in memory, seeded from stubserver/data/.
 *
 * Start:  mvn -o -q test-compile && java -cp target/test-classes stubserver.StubServer [port]
 *         (add -Dsammydress.encrypt.keyfile=target/native/encrypt.key to read and write the user/cart/patch
 *          scripts DES-encrypted like the app's Encrypt stand-in; unset, or no such file, means plain). It prints the base URL,
 *         which the app takes from the system property sammydress.server.
 * Tests:  StubServer s = StubServer.start(0); ... s.baseUrl() ... s.stop();
 *
 * Paths (by the last path segment, so any prefix works): common.php, user.php, cart.php, patch.php (POST,
 * m_action + m_param), controller_users.php (PayPal form), any GET with action=show_word (search suggestions),
 * .../articles/<name>.html, payment/... (card page), paypal/webscr, m-flow-a-*.htm, sign_in (points page),
 * the update file that get_version_android announces (a few bytes of placeholder text, not an app),
 * and every .png/.jpg/.jpeg/.gif/.webp path answers the one placeholder PNG.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final byte[][] key;
    final Store store;
    private final CommonApi common;
    private final UserApi user;
    private final CartApi cart;
    private final Pages pages;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        key = readKey(System.getProperty("sammydress.encrypt.keyfile"));
        store = new Store(baseUrlOf(http.getAddress().getPort()));
        common = new CommonApi(store);
        user = new UserApi(store);
        cart = new CartApi(store);
        pages = new Pages(store);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return baseUrlOf(port()); }

    /** The remarketing urls received so far (app_remarketing's "url" field). */
    public List<String> remarketing() { synchronized (store) { return new java.util.ArrayList<>(store.remarketing); } }

    /** The install reports received so far (collect_cpi's m_param as JSON). */
    public List<String> cpi() { synchronized (store) { return new java.util.ArrayList<>(store.cpi); } }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    private static String baseUrlOf(int port) { return "http://127.0.0.1:" + port + "/"; }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    // ---- one request ----

    /** A parsed request: m_action, m_param (a Map or List) and the flat fields. */
    static final class Req {
        String path, query, action;
        Object param;
        final Map<String, String> f = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        Map<String, Object> p() { return param instanceof Map ? (Map<String, Object>) param : new LinkedHashMap<>(); }

        /** A field of m_param (first of the names given), else a flat field, else "". */
        String s(String... names) {
            for (String n : names) {
                Object v = p().get(n);
                if (v != null) return v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
                if (f.containsKey(n)) return f.get(n);
            }
            return "";
        }

        int i(String name, int def) {
            try { return (int) Double.parseDouble(s(name)); } catch (NumberFormatException e) { return def; }
        }
    }

    /** A reply: HTTP code, content type and body. */
    static final class Reply {
        final int code; final String type; final byte[] body; boolean plain; String location;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }
        static Reply html(String s) { Reply r = new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); r.plain = true; return r; }
        static Reply notFound(String why) { Reply r = new Reply(404, "text/plain; charset=utf-8", why.getBytes(StandardCharsets.UTF_8)); r.plain = true; return r; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
            String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            boolean secure = key != null && (stem.equals("user") || stem.equals("cart") || stem.equals("patch"));
            Req q = parse(new String(raw, StandardCharsets.UTF_8), ex.getRequestURI().getRawQuery(), secure);
            q.path = path;
            q.query = ex.getRequestURI().getRawQuery();
            synchronized (store) { r = route(q, name, stem); }
            if (secure && !r.plain) r = new Reply(r.code, "text/plain; charset=utf-8", encrypt(new String(r.body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Reply route(Req q, String name, String stem) throws IOException {
        if ("show_word".equals(q.f.get("action"))) return Reply.json(common.suggestions(q.f.getOrDefault("keyword", "")));
        if (name.matches(".*\\.(png|jpe?g|gif|webp)")) return new Reply(200, "image/png", store.png);
        if (q.path.contains("/articles/") && name.endsWith(".html")) return pages.article(stem);
        if (q.path.equals("/" + store.map("version").get("url")))
            return new Reply(200, "application/vnd.android.package-archive", "Placeholder for the announced app update; not an app.\n".getBytes(StandardCharsets.UTF_8));
        switch (stem) {
            case "common": return common.handle(q);
            case "user": return "get_order_pay".equals(q.action) ? pages.paypalStart(q) : user.handle(q);
            case "cart": return cart.handle(q);
            case "patch": return Reply.json(Json.obj("status", "0"));
            case "controller_users": case "users": return pages.paypalStart(q);
            case "webscr": return pages.paypal(q);
            default:
        }
        if (name.startsWith("m-flow-a-") || name.startsWith("m-card-a-")) return pages.flow(stem, q);
        if (q.path.startsWith("/payment")) return pages.card(q);
        if (q.path.contains("sign_in")) return pages.signIn(q);
        if (q.path.equals("/")) return pages.index();
        return Reply.notFound("no such path: " + q.path);
    }

    // ---- body parsing: JSON object, urlencoded form, or raw k=v&m_param=<JSON or Base64> ----

    private Req parse(String body, String query, boolean secure) {
        Req q = new Req();
        if (query != null) form(query, q.f);
        String t = body.trim();
        String mp = null;
        if (t.startsWith("{")) {
            Object o = Json.tryParse(t);
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if ("m_param".equals(e.getKey())) q.param = e.getValue();
                    else q.f.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            if (q.param instanceof String) mp = (String) q.param;
        } else if (!t.isEmpty()) {
            int at = t.startsWith("m_param=") ? 0 : t.indexOf("&m_param=") + 1;
            String rest = t;
            if (at > 0 || t.startsWith("m_param=")) {
                int vs = at + 8, ve;
                char c = vs < t.length() ? t.charAt(vs) : '&';
                ve = c == '{' || c == '[' ? balancedEnd(t, vs) : (t.indexOf('&', vs) < 0 ? t.length() : t.indexOf('&', vs));
                mp = t.substring(vs, ve);
                rest = t.substring(0, at) + t.substring(Math.min(ve + 1, t.length()));
                if (c != '{' && c != '[' && mp.contains("%")) mp = decode(mp);
            }
            form(rest, q.f);
        }
        if (mp != null) {
            String s = mp.trim();
            if (!s.startsWith("{") && !s.startsWith("[") && key != null && secure) {
                s = decrypt(s);
                if (s.startsWith("%")) s = decode(s);
            }
            q.param = Json.tryParse(s);
        }
        if (q.param instanceof String) q.param = Json.tryParse((String) q.param);
        q.action = q.f.getOrDefault("m_action", "");
        return q;
    }

    static void form(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            into.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** The index just past the JSON value that starts at from (a balanced {...} or [...]). */
    private static int balancedEnd(String s, int from) {
        int depth = 0;
        boolean str = false;
        for (int k = from; k < s.length(); k++) {
            char c = s.charAt(k);
            if (str) { if (c == '\\') k++; else if (c == '"') str = false; }
            else if (c == '"') str = true;
            else if (c == '{' || c == '[') depth++;
            else if ((c == '}' || c == ']') && --depth == 0) return k + 1;
        }
        return s.length();
    }

    // ---- DES/CBC/PKCS5, Base64 standard alphabet, key and IV from the key file (32 hex: key then IV) ----

    private static byte[][] readKey(String file) throws IOException {
        if (file == null || file.isEmpty() || !Files.exists(Paths.get(file))) return null;
        String hex = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.US_ASCII).replaceAll("\\s", "");
        byte[] b = new byte[16];
        for (int k = 0; k < 16; k++) b[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        return new byte[][]{java.util.Arrays.copyOf(b, 8), java.util.Arrays.copyOfRange(b, 8, 16)};
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key[0], "DES"), new IvParameterSpec(key[1]));
        return c;
    }

    String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private String decrypt(String b64) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(b64.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return b64;
        }
    }

    /** Lists as a helper for the API classes. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new java.util.ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }
}
