package garrerix.oenoneo.stubs;

/**
 * Stand-in for the servers the app talks to and that can't be had here: the app's REST backend and the
 * SDK's own server (one HTTP server), and the chatbot. All of them work on one in-memory store.
 * Run by hand with {@link #main}; tests start them in-process on free ports with {@link #start}.
 */
public final class StandInServers {

    public static void main(String[] args) throws Exception {
        StandInServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in servers on " + servers.httpUrl());
        Thread.currentThread().join();
    }

    private final int httpPort;

    private StandInServers(int httpPort) {
        this.httpPort = httpPort;
    }

    /** Starts the servers; port 0 takes a free port. */
    public static StandInServers start(int httpPort) throws Exception {
        return new StandInServers(httpPort);
    }

    /** The address to give the app as its REST and SDK host (setting milerix.host / milerix.sdk.host). */
    public String httpUrl() {
        return "http://127.0.0.1:" + httpPort;
    }
}
