package garrerix.oenoneo.stubs;

/** The handler of one (verb, path) of a stand-in HTTP server. */
public interface Route {
    Answer handle(Call call) throws Exception;
}
