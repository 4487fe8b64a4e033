package garrerix.oenoneo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's own server (the SDK's calls, on the host of setting milerix.sdk.host): the online
 * configuration, the app's texts per language (data file {@code sdk-texts.json}), statistics, device and push
 * registration, push tracking, and what the modules the configuration switches on call (crash reports,
 * version, location, editor's dialog, poll, rating). Its starting content is the data file
 * {@code sdk-server.json}; what the app sends is kept here, where tests read it ({@link #of}).
 * A device is named by the header X-AP-Deviceuid the SDK sends with every call.
 */
public final class SdkRoutes {

    private static final Map<HttpStandIn, SdkRoutes> REGISTERED = Collections.synchronizedMap(new IdentityHashMap<>());

    private final JsonObject texts;
    private final String defaultLanguage;
    private JsonObject configuration;
    private JsonObject version;
    private JsonObject dialog;
    private JsonObject poll;
    private JsonObject note;
    private final List<JsonObject> stats = new ArrayList<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private final List<Map<String, String>> pushTracks = new ArrayList<>();
    private final List<String> crashes = new ArrayList<>();
    private final List<Map<String, String>> locations = new ArrayList<>();
    private final List<Map<String, String>> pollAnswers = new ArrayList<>();

    private SdkRoutes() {
        texts = read("/sdk-texts.json");
        JsonObject server = read("/sdk-server.json");
        configuration = server.getAsJsonObject("configuration");
        version = server.getAsJsonObject("version");
        dialog = server.getAsJsonObject("dialog");
        poll = server.getAsJsonObject("poll");
        note = server.getAsJsonObject("note");
        defaultLanguage = server.get("default_language").getAsString();
    }

    /** Adds the SDK server's routes to the HTTP stand-in. */
    public static SdkRoutes register(HttpStandIn http) {
        SdkRoutes sdk = new SdkRoutes();
        http.route("GET", "/v4/sdk/configuration/", call -> Answer.ok(sdk.configuration().toString()));
        http.route("GET", "/v4/sdk/texts/", sdk::texts);
        http.route("POST", "/v4/sdk/stat/", sdk::addStats);
        http.route("POST", "/v4/sdk/device/", call -> {
            sdk.put(sdk.devices, device(call), new LinkedHashMap<>(call.fields));
            return success();
        });
        http.route("POST", "/v4/sdk/push/register/", call -> {
            String token = call.param("token");
            if (token == null || token.isEmpty()) return Answer.error(400, 400, "token is missing", "missing_token");
            sdk.put(sdk.pushTokens, device(call), token);
            return success();
        });
        http.route("POST", "/v4/sdk/push/track/", call -> sdk.record(sdk.pushTracks, call));
        http.route("POST", "/v4/sdk/crash/", call -> {
            synchronized (sdk) {
                sdk.crashes.add(call.param("trace"));
            }
            return success();
        });
        http.route("POST", "/v4/sdk/location/", call -> sdk.record(sdk.locations, call));
        http.route("GET", "/v4/sdk/version/", call -> Answer.ok(sdk.get(() -> sdk.version)));
        http.route("GET", "/v4/sdk/dialog/", call -> Answer.ok(sdk.get(() -> sdk.dialog)));
        http.route("GET", "/v4/sdk/poll/", call -> Answer.ok(sdk.get(() -> sdk.poll)));
        http.route("POST", "/v4/sdk/poll/", call -> sdk.record(sdk.pollAnswers, call));
        http.route("GET", "/v4/sdk/note/", call -> Answer.ok(sdk.get(() -> sdk.note)));
        REGISTERED.put(http, sdk);
        return sdk;
    }

    /** The SDK server registered on this HTTP stand-in, or null. */
    public static SdkRoutes of(HttpStandIn http) {
        return REGISTERED.get(http);
    }

    // ------------------------------------------------------------------ what the SDK server holds

    /** The online configuration; a copy (see {@link #setModule}). */
    public synchronized JsonObject configuration() {
        return configuration.deepCopy();
    }

    /** Switches a module of the online configuration ("crash", "device", "dialog", ...) on or off, with its delay (ms). */
    public synchronized void setModule(String module, boolean active, int delay) {
        JsonObject m = configuration.getAsJsonObject("components").getAsJsonObject(module);
        m.addProperty("active", active);
        if (m.has("delay")) m.addProperty("delay", delay);
    }

    /** The statistics received, each with the "device" that sent it. */
    public synchronized List<JsonObject> stats() {
        return new ArrayList<>(stats);
    }

    /** Device uid to the device information it sent. */
    public synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    /** Device uid to its push registration id. */
    public synchronized Map<String, String> pushTokens() {
        return new LinkedHashMap<>(pushTokens);
    }

    public synchronized List<Map<String, String>> pushTracks() {
        return new ArrayList<>(pushTracks);
    }

    // ------------------------------------------------------------------ routes

    /** The text table of the language asked ("lang"), else of the default language. */
    private Answer texts(Call call) {
        String lang = call.param("lang");
        JsonObject table = lang != null && texts.has(lang) ? texts.getAsJsonObject(lang) : texts.getAsJsonObject(defaultLanguage);
        return Answer.ok(table.toString());
    }

    private Answer addStats(Call call) {
        String sent = call.param("stats");
        if (sent == null) return Answer.error(400, 400, "stats are missing", "missing_stats");
        JsonArray entries = new JsonParser().parse(sent).getAsJsonArray();
        synchronized (this) {
            for (JsonElement e : entries) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("device", device(call));
                stats.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("count", entries.size());
        return Answer.ok(answer.toString());
    }

    private Answer record(List<Map<String, String>> into, Call call) {
        Map<String, String> fields = new LinkedHashMap<>(call.fields);
        fields.put("device", device(call));
        synchronized (this) {
            into.add(fields);
        }
        return success();
    }

    private synchronized <V> void put(Map<String, V> into, String key, V value) {
        into.put(key, value);
    }

    private synchronized String get(java.util.function.Supplier<JsonObject> what) {
        return what.get().toString();
    }

    private static String device(Call call) {
        String uid = call.headers.get("x-ap-deviceuid");
        return uid != null ? uid : "";
    }

    private static Answer success() {
        return Answer.ok("{\"success\":true}");
    }

    private static JsonObject read(String resource) {
        try (InputStream in = SdkRoutes.class.getResourceAsStream(resource)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }
}
