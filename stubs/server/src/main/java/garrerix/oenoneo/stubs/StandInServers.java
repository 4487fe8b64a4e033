package garrerix.oenoneo.stubs;

/**
 * Stand-in for the servers the app talks to and that can't be had here: the app's REST backend and the
 * SDK's own server (one HTTP server), and the chatbot. All of them work on one in-memory store.
 * Run by hand with {@link #main} (arguments: port, default 8080; app secret, default the app's
 * placeholder "YOUR_APP_SECRET"); tests start them in-process on free ports with {@link #start}.
 */
public final class StandInServers {

    public static void main(String[] args) throws Exception {
        StandInServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "YOUR_APP_SECRET");
        System.out.println("stand-in servers on " + servers.httpUrl());
        System.out.println("chat stand-in on " + servers.chatUrl());
        Thread.currentThread().join();
    }

    /** The HTTP server of the REST backend and the SDK's server; parts add their routes to it. */
    public final HttpStandIn http;

    /** The one in-memory store behind all servers (the data part puts its store here). */
    public Object store;

    /** The chatbot (Socket.IO), on the same store. */
    public ChatServer chat;

    private StandInServers(HttpStandIn http) {
        this.http = http;
    }

    /**
     * Starts the servers; port 0 takes a free port. The secret is the app's (setting
     * milerix.app.secret), for the JWT and the encrypted bodies.
     */
    public static StandInServers start(int httpPort, String secret) throws Exception {
        StandInServers servers = new StandInServers(new HttpStandIn(httpPort, secret));
        // Each part registers its routes here, one line each.
        servers.store = Store.seeded(); AppRoutes.register(servers.http, (Store) servers.store);
        SdkRoutes.register(servers.http);
        servers.chat = ChatServer.start((Store) servers.store, 0);
        return servers;
    }

    /** The address to give the app as its REST and SDK host (setting milerix.host / milerix.sdk.host). */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.port();
    }

    /** The address to give the app as its chat address (setting myoneo.chat.url). */
    public String chatUrl() {
        return chat.url();
    }

    public void stop() {
        chat.stop();
        http.stop();
    }
}
