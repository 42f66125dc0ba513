package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend, which cannot be had: the HTTPS server behind ApiRestInterface
 * (paths "api/<methodName>") and behind the document downloads of the portal pages. It works on its
 * own data (stubs/backend/data.json, changed in memory only), keeps sessions in the JSESSIONID and
 * XSRF-TOKEN cookies that RetrofitClient's interceptors carry, holds an RSA channel key and a nonce
 * per session, and writes the OTPs it would send by SMS to its log.
 *
 * Alone: {@link #main}; in tests: {@link #startOnce()}. Runs on https://localhost:8443 with the key
 * store stubs/backend/server.p12; paths resolve against the working directory (the project root).
 */
public final class BackendServer {

    public static final int PORT = 8443;

    static final Path DATA_FILE = Paths.get("stubs", "backend", "data.json");
    static final Path CMS_FILE = Paths.get("src", "main", "assets", "cmstexts.json");
    private static final Path KEY_STORE = Paths.get("stubs", "backend", "server.p12");
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    // Robolectric loads this class once per sandbox class loader, so the "started" mark and the
    // values tests read (last OTP, captcha answer) live in system properties, which every loader
    // of the JVM shares; so do the push registrations.
    private static final String RUNNING_PROPERTY = "backend.server.running";
    private static final String OTP_PROPERTY = "backend.otp.";
    private static final String CAPTCHA_PROPERTY = "backend.captcha.";
    private static final String PUSH_PROPERTY = "backend.push.";
    private static final String DATA_PROPERTY = "backend.data.";

    private static BackendServer instance;

    final JsonObject data;
    final KeyPair channelKeys;
    final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Api api;
    private final HttpsServer server;

    private BackendServer() throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        channelKeys = generator.generateKeyPair();
        api = new Api(this);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, random);

        server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
    }

    /**
     * Starts the server once per JVM; later calls (from any class loader) leave it running. Returns
     * the server started through this class loader, or null when another loader started it.
     */
    public static BackendServer startOnce() {
        synchronized (System.getProperties()) {
            if (instance == null && System.getProperty(RUNNING_PROPERTY) == null) {
                System.setProperty("java.awt.headless", "true");
                try {
                    instance = new BackendServer();
                } catch (Exception e) {
                    throw new IllegalStateException("backend stand-in could not start", e);
                }
                instance.server.start();
                System.setProperty(RUNNING_PROPERTY, "https://localhost:" + PORT);
                log("listening on https://localhost:" + PORT);
            }
            return instance;
        }
    }

    public static void main(String[] args) {
        startOnce();
    }

    /** The OTP last issued to the session with this JSESSIONID (what its SMS would carry). */
    public static String lastOtp(String sessionId) {
        return System.getProperty(OTP_PROPERTY + sessionId);
    }

    /** The answer of the captcha last drawn for the session with this JSESSIONID. */
    public static String captchaAnswer(String sessionId) {
        return System.getProperty(CAPTCHA_PROPERTY + sessionId);
    }

    /**
     * Sets a value in the server's data from the next request on, e.g. setData("appVersions.ANDROID.minimum", "5.0"),
     * so that tests can change what the backend decides (the data stays changed until set again).
     */
    public static void setData(String path, String value) {
        System.setProperty(DATA_PROPERTY + path, value);
    }

    /** What the app last registered for this push token (JSON: its fields, user, time), or null. */
    public static String pushRegistration(String token) {
        return System.getProperty(PUSH_PROPERTY + token);
    }

    static void log(String message) {
        System.out.println("[backend " + LocalDateTime.now().withNano(0) + "] " + message);
    }

    void issueOtp(Session session) {
        session.otp = String.format("%06d", random.nextInt(1000000));
        session.otpIssuedAt = System.currentTimeMillis();
        System.setProperty(OTP_PROPERTY + session.id, session.otp);
        JsonObject user = session.user;
        log("SMS to +" + user.get("countryCode").getAsString() + " " + user.get("phoneNumber").getAsString()
                + ": your one-time password is " + session.otp);
    }

    void setCaptcha(Session session, int id, String answer) {
        session.captchaId = id;
        session.captchaAnswer = answer;
        if (answer == null) {
            System.clearProperty(CAPTCHA_PROPERTY + session.id);
        } else {
            System.setProperty(CAPTCHA_PROPERTY + session.id, answer);
        }
    }

    void recordPush(String token, JsonObject registration) {
        System.setProperty(PUSH_PROPERTY + token, registration.toString());
    }

    void endSession(Session session) {
        sessions.remove(session.id);
        System.clearProperty(OTP_PROPERTY + session.id);
        System.clearProperty(CAPTCHA_PROPERTY + session.id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        applyDataChanges();
        Session session = findSession(exchange);
        boolean created = session == null;
        if (created) {
            session = newSession();
        }
        session.lastUsed = System.currentTimeMillis();
        String method = exchange.getRequestMethod();
        // An existing session's POST must carry its token in X-XSRF-TOKEN, as the app sends it.
        if (!created && "POST".equals(method)
                && !session.xsrfToken.equals(exchange.getRequestHeaders().getFirst("X-XSRF-TOKEN"))) {
            reply = Reply.forbidden("XSRF token missing or wrong");
        } else {
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                Request request = new Request(method, exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), body, session);
                synchronized (session) {
                    reply = api.handle(request);
                }
            } catch (Api.BadRequest e) {
                reply = Reply.envelope(400, e.getMessage(), null).withStatus(400);
            } catch (RuntimeException e) {
                log("error on " + exchange.getRequestURI() + ": " + e);
                reply = Reply.envelope(500, "Internal error", null).withStatus(500);
            }
        }
        log(method + " " + exchange.getRequestURI().getPath() + " -> " + reply.status);
        if (created) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/; Secure; HttpOnly");
            exchange.getResponseHeaders().add("Set-Cookie", "XSRF-TOKEN=" + session.xsrfToken + "; Path=/; Secure");
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    /** Moves the values given to setData (through any class loader) into the data. */
    private void applyDataChanges() {
        synchronized (System.getProperties()) {
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith(DATA_PROPERTY)) {
                    String[] path = name.substring(DATA_PROPERTY.length()).split("\\.");
                    JsonObject parent = data;
                    for (int i = 0; i < path.length - 1; i++) {
                        parent = parent.getAsJsonObject(path[i]);
                    }
                    parent.addProperty(path[path.length - 1], System.clearProperty(name));
                    log("data " + String.join(".", path) + " = " + parent.get(path[path.length - 1]));
                }
            }
        }
    }

    private Session findSession(HttpExchange exchange) {
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders == null) {
            return null;
        }
        long timeout = data.get("sessionTimeoutMinutes").getAsLong() * 60000L;
        for (String header : cookieHeaders) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                    Session session = sessions.get(pair[1]);
                    if (session != null && System.currentTimeMillis() - session.lastUsed > timeout) {
                        log("session " + session.id + " expired");
                        endSession(session);
                        return null;
                    }
                    return session;
                }
            }
        }
        return null;
    }

    private Session newSession() {
        long timeout = data.get("sessionTimeoutMinutes").getAsLong() * 60000L;
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session old = it.next();
            if (System.currentTimeMillis() - old.lastUsed > timeout) {
                endSession(old);
            }
        }
        Session session = new Session(token(16), token(16));
        sessions.put(session.id, session);
        return session;
    }

    /** Hex of random bytes; the app cuts cookie values at the first "=", so none may hold one. */
    String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                String[] pair = part.split("=", 2);
                values.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /** One client's session: its cookies, nonce and where it stands in the login. */
    static final class Session {
        final String id;
        final String xsrfToken;
        long lastUsed;
        String nonce;
        /** An AuthState name, e.g. "DRI_OTP"; null before any login step. */
        String authState;
        /** The driver or manager whose credentials matched; logged in only when loggedIn is set. */
        JsonObject user;
        boolean loggedIn;
        String otp;
        long otpIssuedAt;
        int loginFailures;
        int otpFailures;
        int captchaId;
        String captchaAnswer;

        Session(String id, String xsrfToken) {
            this.id = id;
            this.xsrfToken = xsrfToken;
        }
    }

    /** What the handlers see of one HTTP request. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        final Session session;

        Request(String method, String path, Map<String, String> query, byte[] body, Session session) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.session = session;
        }
    }

    /** An HTTP answer: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** The BaseServiceOutput envelope: {response, serviceStatus{statusCode, message}}, HTTP 200. */
        static Reply envelope(int statusCode, String message, JsonElement response) {
            JsonObject status = new JsonObject();
            status.addProperty("statusCode", statusCode);
            status.addProperty("message", message);
            JsonObject output = new JsonObject();
            output.add("response", response);
            output.add("serviceStatus", status);
            return json(output);
        }

        static Reply json(JsonElement value) {
            return new Reply(200, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply forbidden(String message) {
            return envelope(403, message, null).withStatus(403);
        }

        Reply withStatus(int newStatus) {
            return new Reply(newStatus, contentType, body);
        }
    }
}
