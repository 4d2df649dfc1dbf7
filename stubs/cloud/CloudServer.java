package cloud;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cloud API (no real cloud can be reached here): a plain HTTP server on the loopback
 * address. Each path the app calls is answered from the request and from what earlier requests stored:
 * a login returns a token that later calls must carry, uploaded files can be fetched back, and so on.
 * Replies have the cloud's form {"code":0,"msg":..,"data":..}. The app reaches it through its own host
 * setting (AppDelegate.setHost), with the address start() returns. Started with start(true) it speaks
 * HTTPS only, with the self-signed key of {@link #KEYSTORE} (for 127.0.0.1); a caller trusts it through
 * the certificate in {@link #CERTIFICATE}.
 */
public class CloudServer {

    /** One request as it arrived: the path, its form/query/JSON fields and its multipart files. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;
    }

    /** Answers one path: returns the data of a code-0 reply, or throws {@link Fail}. */
    public interface Route {
        Object answer(Request request, String account) throws Fail;
    }

    /** A reply with a non-zero code. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final int TOKEN_INVALID = 100010101;
    public static final int LOGIN_WRONG = 100021006;
    public static final int NOT_FOUND = 100010404;
    /** The stand-in's TLS key and certificate, and the certificate alone (paths from the project root). */
    public static final String KEYSTORE = "stubs/cloud/cloud.p12";
    public static final String CERTIFICATE = "stubs/cloud/cloud.pem";
    private static final char[] KEYSTORE_PASSWORD = "cloudstandin".toCharArray();

    private final String appSecret;
    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Boolean> needToken = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> versions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;
    private String address;

    public CloudServer(String appSecret) {
        this.appSecret = appSecret;
        addRoutes();
        DeviceRoutes.addTo(this);
        BindRoutes.addTo(this);
        H5Routes.addTo(this);
        ClinkRoutes.addTo(this);
        AppRoutes.addTo(this);
        AppScreenRoutes.addTo(this);
        AccountRoutes.addTo(this);
    }

    /**
     * Keeps a file; GET /files/{name} serves it back. Files named "area/..." are the app's area JSON
     * files, which app/env/appAreaJsonFile/get/appJsonFile lists (fileName, url).
     */
    public void store(String name, byte[] content) {
        stored.put(name, content);
    }

    /** A file stored by store(), an upload or a PUT; null if none. */
    public byte[] file(String name) {
        return stored.get(name);
    }

    /** Starts on a free loopback port; returns the address to give AppDelegate.setHost. */
    public String start() throws IOException {
        return start(false);
    }

    /** As start(), over TLS only if tls (with the key of KEYSTORE). */
    public String start(boolean tls) throws IOException {
        InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (tls) {
            HttpsServer https = HttpsServer.create(at, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server = https;
        } else {
            server = HttpServer.create(at, 0);
        }
        server.createContext("/", this::handle);
        server.start();
        address = (tls ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
        return address;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String getAddress() {
        return address;
    }

    /** An account the login accepts (what the cloud's admin creates for each staff member). */
    public void addAccount(String account, String password, String userName) {
        addAccountMd5(account, md5(password), userName);
    }

    /** As addAccount, with the password as the SDK sends it: the MD5 hex of the plain one. */
    void addAccountMd5(String account, String passwordMd5, String userName) {
        passwords.put(account, passwordMd5);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", String.valueOf(Math.abs(account.hashCode())));
        user.put("account", account);
        user.put("userName", userName);
        users.put(account, user);
    }

    /** A release of an app, as the cloud's admin publishes it; its file is served under /files/. */
    public void publishVersion(String appSign, int mainVersion, String externalVersion, String note, byte[] apk) {
        String name = appSign + "-" + mainVersion + ".apk";
        stored.put(name, apk);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("appName", appSign);
        v.put("appPackage", appSign);
        v.put("mainVersion", String.valueOf(mainVersion));
        v.put("externalVersion", externalVersion);
        v.put("releaseNote", note);
        v.put("url", address + "/files/" + name);
        v.put("status", "1");
        versions.put(appSign, v);
    }

    /** The requests that reached a path ending with the given suffix. */
    public List<Request> requestsTo(String suffix) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.endsWith(suffix)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Adds or replaces the answer for paths ending with suffix; token: the call must carry a live token. */
    public void route(String suffix, boolean token, Route route) {
        routes.put(suffix, route);
        needToken.put(suffix, token);
    }

    private void addRoutes() {
        route("/account/login", false, (r, account) -> {
            String name = aesDecrypt(r.params.get("account"));
            String pwd = passwords.get(name);
            if (pwd == null || !md5(pwd + appSecret).equals(r.params.get("password"))) {
                throw new Fail(LOGIN_WRONG, "wrong account or password");
            }
            return logIn(name);
        });
        route("/account/logout", true, (r, account) -> {
            tokens.remove(r.params.get("accessToken"));
            return "";
        });
        route("/user/get", true, (r, account) -> users.get(account));
        route("/user/update", true, (r, account) -> {
            Map<String, Object> user = users.get(account);
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().equals("accessToken") && !e.getKey().equals("appId")
                        && !e.getKey().equals("timestamp") && !e.getKey().equals("sign")) {
                    user.put(e.getKey(), e.getValue());
                }
            }
            return "";
        });
        route("/app/cms/app/upgrade/get", false, (r, account) -> {
            Map<String, Object> v = versions.get(r.params.get("appSign"));
            if (v == null) {
                throw new Fail(NOT_FOUND, "no version of " + r.params.get("appSign"));
            }
            return v;
        });
        Route upload = (r, account) -> {
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                stored.put(e.getKey(), e.getValue());
            }
            return "";
        };
        route("/app/cms/app/upgrade/upload", false, upload);
        route("/app/collection/event_file/upload", false, upload);
        Route strategy = (r, account) -> {
            String key = r.params.containsKey("imei") ? r.params.get("imei") : r.params.get("json");
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("hetTest", key == null ? "" : md5(key).substring(0, 8));
            return s;
        };
        route("/push/addImei", false, strategy);
        route("/push/getStrategy", false, strategy);
        route("/app/env/appAreaJsonFile/get/appJsonFile", false, (r, account) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String name : new TreeSet<>(stored.keySet())) {
                if (name.startsWith("area/")) {
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("fileName", name.substring("area/".length()));
                    file.put("url", address + "/files/" + name);
                    list.add(file);
                }
            }
            return list;
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = read(ex);
            if (r.path.endsWith("/newdevicemanage/iot/proxy/req") && r.params.containsKey("path")) {
                // The app (MyApplication's path rewrite) sends the SDKs' calls to one proxy path with
                // the real path in the "path" parameter: they are answered as calls to that path.
                r.path = r.params.get("path");
            }
            requests.add(r);
            if (r.method.equals("PUT")) {
                stored.put(r.path.substring(1), r.body);
                send(ex, 200, new byte[0], "text/plain");
                return;
            }
            byte[] file = r.path.startsWith("/files/") ? stored.get(r.path.substring("/files/".length()))
                    : r.method.equals("GET") ? stored.get(r.path.substring(1)) : null;
            if (file != null || r.path.startsWith("/files/")) {
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            String key = null;
            for (String suffix : routes.keySet()) {
                if (r.path.endsWith(suffix)) {
                    key = suffix;
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                if (key == null) {
                    throw new Fail(NOT_FOUND, "no such path " + r.path);
                }
                String account = tokens.get(String.valueOf(r.params.get("accessToken")));
                if (needToken.get(key) && account == null) {
                    throw new Fail(TOKEN_INVALID, "accessToken invalid");
                }
                Object data = routes.get(key).answer(r, account);
                reply.put("code", 0);
                reply.put("data", data);
            } catch (Fail f) {
                reply.put("code", f.code);
                reply.put("msg", f.getMessage());
            }
            send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath(); // as a server routes: an escaped "/" is no separator
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        r.body = body;
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), r);
        } else if (type.contains("json") && body.length > 0) {
            Map<?, ?> json = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
            for (Map.Entry<?, ?> e : json.entrySet()) {
                r.params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        } else if (!r.method.equals("PUT")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart body: text parts go to params, parts with a file name to files. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attr(headers, "name");
            String file = attr(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) {
                r.files.put(file, bytes);
                r.params.put(name, file);
            } else if (name != null) {
                r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The answer added for the suffix, or null: a route file extends it. */
    Route routeOf(String suffix) {
        return routes.get(suffix);
    }

    /** A new session of the account: the AuthModel a login answers. */
    Map<String, Object> logIn(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("accessToken", token);
        auth.put("loginCount", 1);
        return auth;
    }

    /** The passwords (account to the MD5 hex of the plain password), where a route file changes one. */
    Map<String, String> passwords() {
        return passwords;
    }

    /** The users (account to the map user/get answers); accounts bound to one user share its map. */
    Map<String, Map<String, Object>> users() {
        return users;
    }

    /** The live tokens (token to account), where a route file opens a session. */
    Map<String, String> tokens() {
        return tokens;
    }

    /** The account a live token belongs to, or null. */
    public String accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The SDK's account fields: AES/ECB with the app secret (zero-padded to 16 bytes), hex. */
    String aesDecrypt(String hex) throws Fail {
        try {
            byte[] key = new byte[16];
            byte[] secret = appSecret.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(secret, 0, key, 0, Math.min(16, secret.length));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(LOGIN_WRONG, "account unreadable");
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
