package garrerix.oenoneo.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the HTTP side of the app's backend and of the SDK's server: reads requests the way
 * the SDK's APWSManager sends them and hands each to the route registered for its (verb, path).
 *
 * <ul>
 * <li>Verb: GET, or for a wire POST the header X-AP-Method (POST, PUT, PATCH, DELETE).</li>
 * <li>Query parameters URL-decoded; the body as multipart/form-data with the boundary of the
 *     Content-Type: file parts first, fields after, then the closing boundary, without which the
 *     call fails (500).</li>
 * <li>JWT in X-AP-Authorization: HS256 signature with the shared secret and "exp" checked (else
 *     401); the user token is its payload's "utoken". When sec.secure_parameter is 1 the body is
 *     Base64 AES/CBC/PKCS5 ciphertext under SHA-256(secret) and the IV of the header X-AP-Secret.
 *     When sec.secure_answer is 1 the answer (errors too) is encrypted under SHA-256(sec.secure_key)
 *     if that is non-empty, else SHA-256(secret), with a fresh IV sent as X-AP-Secret.</li>
 * <li>No route for the path: 404; a route for the path but not the verb: 405; both as error JSON
 *     {"code","message","key"}, like a route's own errors.</li>
 * </ul>
 * Routes are registered by exact path, or by a prefix ending in "/*" (e.g. "/friends/*" for
 * "/friends/12"); an exact path wins. Call.headers keys are lowercase.
 */
public final class HttpStandIn {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final String secret;
    /** path to (verb to route) */
    private final Map<String, Map<String, Route>> routes = new ConcurrentHashMap<>();

    /** Starts listening on the port (0 = a free one); answers with the JWT and AES of the secret. */
    public HttpStandIn(int port, String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers (or replaces) the route of a verb ("GET", "POST", "PUT", "PATCH", "DELETE") and a path. */
    public void route(String verb, String path, Route route) {
        routes.computeIfAbsent(path, p -> new ConcurrentHashMap<>()).put(verb, route);
    }

    private Map<String, Route> routesOf(String path) {
        Map<String, Route> exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        Map<String, Route> found = null;
        int longest = -1;
        for (Map.Entry<String, Map<String, Route>> e : routes.entrySet()) {
            String p = e.getKey();
            if (p.endsWith("/*")) {
                String prefix = p.substring(0, p.length() - 1);
                if (path.startsWith(prefix) && prefix.length() > longest) {
                    found = e.getValue();
                    longest = prefix.length();
                }
            }
        }
        return found;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        JsonObject sec = null;
        Answer answer;
        try {
            read(exchange, call);
            String jwt = call.headers.get("x-ap-authorization");
            if (jwt != null) {
                JsonObject payload = verify(jwt);
                if (payload == null) {
                    answer = Answer.error(401, 401, "Invalid or expired authorization", "unauthorized");
                    send(exchange, answer, null);
                    return;
                }
                sec = payload.has("sec") ? payload.getAsJsonObject("sec") : null;
                if (payload.has("utoken") && !payload.get("utoken").isJsonNull()) {
                    call.userToken = payload.get("utoken").getAsString();
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                if (sec != null && sec.has("secure_parameter") && sec.get("secure_parameter").getAsInt() == 1) {
                    body = decrypt(new String(body, StandardCharsets.ISO_8859_1).trim(), sha256(secret),
                            call.headers.get("x-ap-secret"));
                }
                readMultipart(body, boundary(call.headers.get("content-type")), call);
            }
            Map<String, Route> byVerb = routesOf(call.path);
            if (byVerb == null) {
                answer = Answer.error(404, 404, "No route for " + call.path, "not_found");
            } else if (!byVerb.containsKey(call.verb)) {
                answer = Answer.error(405, 405, call.verb + " not allowed on " + call.path, "method_not_allowed");
            } else {
                answer = byVerb.get(call.verb).handle(call);
            }
        } catch (Exception e) {
            answer = Answer.error(500, 500, String.valueOf(e), "server_error");
        }
        send(exchange, answer, sec);
    }

    private static void read(HttpExchange exchange, Call call) throws IOException {
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        String wireVerb = exchange.getRequestMethod();
        String apMethod = call.headers.get("x-ap-method");
        call.verb = "POST".equals(wireVerb) && apMethod != null ? apMethod.toUpperCase() : wireVerb;
        call.path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                call.query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static String boundary(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    /**
     * Parts as APWSManager writes them: "--B" CRLF headers CRLF CRLF content CRLF, one after the
     * other, ended by "--B--". Bytes are handled as ISO-8859-1 text so file content stays as
     * sent; texts are decoded as UTF-8.
     */
    static void readMultipart(byte[] body, String boundary, Call call) {
        if (boundary == null) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf(delimiter, start);
            if (next < 0) {
                throw new IllegalArgumentException("multipart body without its closing boundary");
            }
            String part = text.substring(start, next);
            if (part.startsWith("\r\n")) {
                part = part.substring(2);
            }
            if (part.endsWith("\r\n")) {
                part = part.substring(0, part.length() - 2);
            }
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0) {
                String headers = utf8(part.substring(0, headersEnd));
                String content = part.substring(headersEnd + 4);
                String name = dispositionValue(headers, "name");
                String fileName = dispositionValue(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        call.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                        call.fileNames.put(name, fileName);
                    } else {
                        call.fields.put(name, utf8(content));
                    }
                }
            }
            pos = next;
        }
    }

    private static String utf8(String isoText) {
        return new String(isoText.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String dispositionValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String item : line.substring(line.indexOf(':') + 1).split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    String v = item.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    /** The payload of a JWT signed with the secret and not expired, else null. */
    private JsonObject verify(String jwt) {
        try {
            String[] parts = jwt.trim().split("\\.");
            if (parts.length != 3) {
                return null;
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonObject payload = new JsonParser().parse(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!payload.has("exp") || payload.get("exp").getAsLong() < System.currentTimeMillis() / 1000) {
                return null;
            }
            return payload;
        } catch (Exception e) {
            return null;
        }
    }

    private void send(HttpExchange exchange, Answer answer, JsonObject sec) throws IOException {
        if (answer.bytes != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            exchange.sendResponseHeaders(answer.status, answer.bytes.length == 0 ? -1 : answer.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.bytes);
            }
            exchange.close();
            return;
        }
        String body = answer.body == null ? "" : answer.body;
        if (sec != null && sec.has("secure_answer") && sec.get("secure_answer").getAsInt() == 1) {
            String secureKey = sec.has("secure_key") && !sec.get("secure_key").isJsonNull() ? sec.get("secure_key").getAsString() : "";
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            try {
                body = encrypt(body, sha256(secureKey.isEmpty() ? secret : secureKey), iv);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("X-AP-Secret", Base64.getEncoder().encodeToString(iv));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static byte[] sha256(String text) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    static String encrypt(String text, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] decrypt(String base64, byte[] key, String ivBase64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Base64.getMimeDecoder().decode(ivBase64)));
        return cipher.doFinal(Base64.getMimeDecoder().decode(base64));
    }
}
