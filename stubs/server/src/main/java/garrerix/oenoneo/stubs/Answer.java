package garrerix.oenoneo.stubs;

import com.google.gson.JsonObject;

/** What a route answers: an HTTP status and a body (JSON text). */
public final class Answer {
    public final int status;
    public final String body;
    /** Raw content (a picture) sent as is instead of the body, with its content type; else null. */
    public final byte[] bytes;
    public final String contentType;

    public Answer(int status, String body) {
        this.status = status;
        this.body = body;
        this.bytes = null;
        this.contentType = null;
    }

    private Answer(byte[] bytes, String contentType) {
        this.status = 200;
        this.body = null;
        this.bytes = bytes;
        this.contentType = contentType;
    }

    /** A file's content (e.g. an uploaded picture served back), never encrypted. */
    public static Answer content(byte[] bytes, String contentType) {
        return new Answer(bytes, contentType);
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
