package garrerix.oenoneo.myoneo.testing

import garrerix.oenoneo.stubs.Route
import garrerix.oenoneo.stubs.StandInServers

/**
 * The stand-in servers for tests: started once (on a free port) by [start], which also sets the
 * settings that point the app at them (milerix.host, milerix.sdk.host, milerix.app.key,
 * milerix.app.secret). Call it before the application is created, i.e. from a @BeforeClass:
 *
 *     companion object { @BeforeClass @JvmStatic fun standIns() { StandIns.start() } }
 *
 * Tests add routes with [route]; the store is `StandIns.servers.store`.
 * (Robolectric gives each sandbox its own copy of this object, hence its own servers.)
 */
object StandIns {

    const val APP_KEY = "test-app-key"
    const val APP_SECRET = "test-app-secret"

    val servers: StandInServers by lazy { StandInServers.start(0, APP_SECRET) }

    /** Starts the servers if needed and sets the settings milerix.host, milerix.sdk.host, milerix.app.key, milerix.app.secret. */
    fun start(): StandInServers {
        val s = servers
        System.setProperty("milerix.host", s.httpUrl())
        System.setProperty("milerix.sdk.host", s.httpUrl())
        System.setProperty("milerix.app.key", APP_KEY)
        System.setProperty("milerix.app.secret", APP_SECRET)
        return s
    }

    /** Registers (or replaces) the route of a verb and a path on the HTTP stand-in. */
    fun route(verb: String, path: String, route: Route) {
        start().http.route(verb, path, route)
    }
}
