package garrerix.oenoneo.stubs;

import com.google.gson.JsonObject;

/** What a route answers: an HTTP status and a body (JSON text). */
public final class Answer {
    public final int status;
    public final String body;

    public Answer(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public static Answer ok(String json) {
        return new Answer(200, json);
    }

    /** The error shape the app reads: {"code":..,"message":..,"key":..}. */
    public static Answer error(int status, int code, String message, String key) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("key", key);
        return new Answer(status, o.toString());
    }
}
