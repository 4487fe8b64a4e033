package garrerix.oenoneo.myoneo.testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Waits on the main looper: the SDK's calls, the chat's socket and the screens' delayed work run on
 * other threads or later and answer there.
 */
object MainLooper {

    /**
     * Runs the main looper, its clock going on 20 ms a turn, until the condition holds (90 s at most:
     * a first call in a cold test JVM on a loaded machine is slow).
     */
    fun waitUntil(what: String = "the condition", timeoutMs: Long = 90_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out after $timeoutMs ms waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Runs the main looper for a while, e.g. for a screen to settle. */
    fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitUntil("$ms ms") { System.currentTimeMillis() >= end }
    }
}
