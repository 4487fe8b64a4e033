package garrerix.oenoneo.myoneo.testing

import com.milerix.MileRixManager
import com.milerix.MileRixSDK
import com.milerix.manager.ws.APWSManager
import garrerix.oenoneo.stubs.SdkRoutes

/**
 * The SDK in tests. The SDK keeps its state in static fields, once per process on Android; Robolectric keeps
 * static fields from one test to the next (each with a new Application), so call [reset] in @After, and in @BeforeClass against earlier test classes.
 * The SDK's calls run on background threads and answer on the main looper: [MainLooper.waitUntil] runs it meanwhile.
 */
object Sdk {

    /** The SDK server's part of the stand-ins (what the app sent it). */
    val server: SdkRoutes get() = SdkRoutes.of(StandIns.start().http)

    /** Forgets what the SDK holds process-wide: the manager, its started state, the installed configuration, queued calls. */
    fun reset() {
        setStatic(MileRixManager::class.java, "instance", null)
        setStatic(MileRixManager::class.java, "mState", 0)
        setStatic(MileRixSDK::class.java, "mConfiguration", null)
        setStatic(MileRixSDK::class.java, "mListener", null)
        forgetCalls()
        setStatic(APWSManager::class.java, "acceptParallel", true)
    }

    /** Forgets the calls the SDK holds in its queue (e.g. the app's start calls), so a test's calls start at once. */
    fun forgetCalls() {
        (getStatic(APWSManager::class.java, "requests") as MutableList<*>).clear()
        (getStatic(APWSManager::class.java, "connections") as MutableMap<*, *>).clear()
    }

    private fun getStatic(type: Class<*>, name: String): Any? =
        type.getDeclaredField(name).apply { isAccessible = true }.get(null)

    private fun setStatic(type: Class<*>, name: String, value: Any?) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }
}
