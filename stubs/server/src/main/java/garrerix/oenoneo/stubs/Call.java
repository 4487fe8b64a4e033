package garrerix.oenoneo.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/** One request as the stand-in HTTP server read it off the wire (verb from X-AP-Method, body decrypted). */
public final class Call {
    /** The real verb: GET, or the X-AP-Method header of a wire POST (POST, PUT, PATCH, DELETE). */
    public String verb;
    /** The path without the query string, e.g. "/wines". */
    public String path;
    /** Query string parameters, decoded. */
    public final Map<String, String> query = new LinkedHashMap<>();
    /** Text fields of the multipart body (decrypted when the client encrypted it). */
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** File parts: field name to content. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** File parts: field name to the file name the client gave. */
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    /** Request headers (first value of each). */
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** The user token carried in the signed JWT (payload key "utoken"), or null. */
    public String userToken;

    /** A parameter from the fields, else from the query string, else null. */
    public String param(String name) {
        String v = fields.get(name);
        return v != null ? v : query.get(name);
    }
}
