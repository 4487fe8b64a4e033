package garrerix.oenoneo.myoneo.testing

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.stubs.Store

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View

import com.milerix.MileRixManager

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * What the tastings, friends and profile tests share: fresh users in the stand-in store, signing in
 * the way LoginActivity does, and waiting for answers that the SDK hands back on the main looper.
 */
object SocialScreens {

    val store: Store get() = StandIns.start().store as Store

    val app: MyOenoApplication get() = RuntimeEnvironment.getApplication() as MyOenoApplication

    /** A new account of its own, so that tests don't see each other's data. */
    fun newUser(name: String, password: String = "secret12"): Store.User =
            store.createUser("${name.toLowerCase()}.${System.nanoTime()}@example.com", password, name, name, "Test", "1990-01-01", "")

    fun befriend(a: Store.User, b: Store.User) {
        store.acceptInvitation(b.id, store.invite(a.id, b.id).id)
    }

    private var started: Any? = null

    /**
     * Logs in through the app's repository, then keeps the token and the user as LoginActivity does.
     * First, once per application, the manifest's providers are made as Android makes them at start.
     */
    fun signIn(user: Store.User): UserModel {
        if (started !== app) {
            AppStart.providers()
            started = app
        }
        var signed: UserModel? = null
        var failure: Throwable? = null
        app.userRepository.connection(user.login, user.password).subscribe({ signed = it }, { failure = it })
        waitUntil { signed != null || failure != null }
        failure?.let { throw AssertionError("login of ${user.login} failed", it) }
        MileRixManager.getInstance().localConfiguration.setUserToken(signed!!.token)
        app.user = signed
        return signed!!
    }

    /** Runs the main looper (advancing its clock a little) until the condition holds. */
    fun waitUntil(timeoutMs: Long = 90000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            Thread.sleep(5)
        }
    }

    /** Presses a button of a dialog; the dialog hands the click on through the main looper. */
    fun press(dialog: android.support.v7.app.AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays a list out at a phone's size, so its rows exist. */
    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    fun row(list: RecyclerView, position: Int): View {
        layOut(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}

/**
 * Base of the tastings, friends and profile tests: the stand-ins run before the application is
 * created, and the SDK's process-wide state is forgotten before and after (see [Sdk.reset]).
 */
abstract class SocialTest {

    companion object {
        @org.junit.BeforeClass @JvmStatic fun servers() {
            Sdk.reset()
            StandIns.start()
        }
    }

    @org.junit.After fun forgetSdk() { Sdk.reset() }
}
