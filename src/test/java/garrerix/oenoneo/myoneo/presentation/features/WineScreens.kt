package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.Store

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.milerix.manager.ws.APWSManager

import io.reactivex.Observable
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests of the wine screens (discover, wine sheet, quote, search, chart) share. */
object WineScreens {

    val app: MyOenoApplication get() = RuntimeEnvironment.getApplication() as MyOenoApplication

    /**
     * The stand-ins, started before the application is created (the application loads its texts from
     * them at its start).
     */
    fun servers() {
        StandIns.start()
    }

    /** The stand-in backend's store (the stand-ins are started if needed). */
    val store: Store get() = StandIns.start().store as Store

    fun <T> await(observable: Observable<T>): T {
        var value: T? = null
        var error: Throwable? = null
        observable.subscribe({ value = it }, { error = it })
        waitUntil("an answer") { value != null || error != null }
        error?.let { throw it }
        return value!!
    }

    /** A wine as the backend gives it to the screens that open its sheet. */
    fun wine(id: Int): WineModel = await(app.wineRepository.getWine(id, false)!!)

    fun <A : Activity> start(type: Class<A>, intent: Intent = Intent(app, type)): A {
        val activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The activity the screen started last (and takes it off the list). */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Swipes a row away as a user's finger does: the list's swipe callback gets the row's holder. */
    fun swipe(recycler: RecyclerView, position: Int) {
        val helper = (0 until recycler.itemDecorationCount).map { recycler.getItemDecorationAt(it) }
                .filterIsInstance<ItemTouchHelper>().first()
        val field = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        val callback = field.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(recycler.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of a list's rows (the given text view of each row shown). */
    fun rowTexts(recycler: RecyclerView, textId: Int): List<String> =
            (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<android.widget.TextView>(textId).text.toString() }

    /** Taps the action of the snackbar shown ("cancel"). */
    fun undo(activity: Activity) = click(activity.window.decorView.findViewById(android.support.design.R.id.snackbar_action))

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Base of the tests of the wine screens: the stand-ins started before the application, Alice signed in. */
abstract class WineScreensTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = WineScreens.servers()
    }

    @Before
    fun signInAlice() {
        SocialScreens.signIn(WineScreens.store.userByLogin("alice@example.com"))
    }

    /**
     * The SDK runs one non-parallel call at a time, in static state the next test shares: the calls
     * the screens started end before the test does.
     */
    @After
    fun finishCalls() {
        fun field(name: String) = APWSManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)
        waitUntil("the app's calls") { (field("connections") as Map<*, *>).isEmpty() && (field("requests") as List<*>).isEmpty() }
    }
}
