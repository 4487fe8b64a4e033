package garrerix.oenoneo.myoneo.testing

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.stubs.Store

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View

import com.milerix.MileRixManager
import com.milerix.manager.text.APTextManager

import io.reactivex.Observable

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the tastings, friends and profile tests share: fresh users in the stand-in store, signing in
 * the way LoginActivity does (the wine screens' tests sign in so too), and the main screen on a tab.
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
     * First, once per application, the manifest's providers are made as Android makes them at start,
     * and the texts the application asked the stand-in for at its start are awaited.
     */
    fun signIn(user: Store.User): UserModel {
        if (started !== app) {
            AppStart.providers()
            started = app
        }
        waitUntil("the texts") { APTextManager.stringForKey("cancel") != null }
        var signed: UserModel? = null
        var failure: Throwable? = null
        app.userRepository.connection(user.login, user.password).subscribe({ signed = it }, { failure = it })
        waitUntil("the login of ${user.login}") { signed != null || failure != null }
        failure?.let { throw AssertionError("login of ${user.login} failed", it) }
        MileRixManager.getInstance().localConfiguration.setUserToken(signed!!.token)
        app.user = signed
        return signed!!
    }

    /** The main screen, as a signed-in user reaches it, opened on the tab of [item], which shows a [fragment]. */
    fun openTab(item: Int, fragment: Class<*>): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).selectedItemId = item
        waitUntil("the tab of ${fragment.simpleName}") { fragment.isInstance(main.supportFragmentManager.findFragmentById(R.id.fragment_container)) }
        return main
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

    /** Waits for a call of the app's repositories to end: its error, or null when it completed. */
    fun errorOf(call: Observable<*>): Throwable? {
        var ended = false
        var error: Throwable? = null
        call.subscribe({}, { error = it; ended = true }, { ended = true })
        waitUntil("the end of the call") { ended }
        return error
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
