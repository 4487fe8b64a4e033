package garrerix.oenoneo.myoneo.data

import com.milerix.MileRixManager
import com.milerix.manager.text.APTextManager
import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.Sdk
import garrerix.oenoneo.myoneo.testing.StandIns
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL

/**
 * The repositories called as the presenters call them (subscribed on the io scheduler, answers on the
 * main looper), against the in-process stand-in backend and its seed data.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    private lateinit var app: MyOenoApplication

    companion object {
        /** Before the application is created, so that its start already talks to the stand-ins. */
        @BeforeClass
        @JvmStatic
        fun servers() {
            Sdk.reset()
            StandIns.start()
        }
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as MyOenoApplication
    }

    @After
    fun tearDown() = Sdk.reset()

    private class Outcome<T>(val values: List<T>, val error: Throwable?)

    /** Subscribes like the presenters do and idles the main looper until the call ends. */
    private fun <T> await(observable: Observable<T>): Outcome<T> {
        val values = mutableListOf<T>()
        var error: Throwable? = null
        var done = false
        observable.subscribeOn(Schedulers.io())
                .subscribe({ values.add(it) }, { error = it; done = true }, { done = true })
        waitUntil("the call") { done }
        return Outcome(values, error)
    }

    private fun signIn(token: String?) = MileRixManager.getInstance().localConfiguration.setUserToken(token)

    @Test
    fun loginSucceedsWithThePasswordAndFailsWithAWrongOne() {
        val user = await(app.userRepository.connection("alice@example.com", "alice123")).values.single()
        assertEquals("Alice", user.pseudo)
        assertTrue(user.token.isNotEmpty())

        // The token of the login is the session of the later calls.
        signIn(user.token)
        assertEquals(user.id, await(app.userRepository.getProfil()).values.single().id)

        val wrong = await(app.userRepository.connection("alice@example.com", "wrong-password"))
        assertTrue(wrong.values.isEmpty())
        assertEquals(APTextManager.stringForKey("error_login"), wrong.error?.message)
    }

    @Test
    fun bannedAccountAndMissingSessionAreUnauthorised() {
        // A banned account: error 13002.
        signIn("token-dave")
        assertEquals(ApiManagerImpl.ERROR_UNAUTORIZED, await(app.cellarRepository.getCellar(1)).error?.message)
        assertEquals(ApiManagerImpl.ERROR_UNAUTORIZED, await(app.wineRepository.addToCellar(1, 2)!!).error?.message)

        // No session: the listings answer empty, which reads as unauthorised too.
        signIn(null)
        assertEquals(ApiManagerImpl.ERROR_UNAUTORIZED, await(app.wishesRepository.getWishes(1, null)).error?.message)
        assertEquals(ApiManagerImpl.ERROR_UNAUTORIZED, await(app.userRepository.getProfil()).error?.message)
    }

    @Test
    fun searchByNameIsPaged() {
        signIn("token-bob")
        val first = await(app.wineRepository.searchWines(ApiManagerImpl.TypeSearch.TYPE_SEARCH_NAME.id, "", 1, false)!!).values.single()
        assertTrue(first.hasMore)
        assertEquals(5, first.wines.size)
        val last = await(app.wineRepository.searchWines(ApiManagerImpl.TypeSearch.TYPE_SEARCH_NAME.id, "", 3, false)!!).values.single()
        assertFalse(last.hasMore)
        assertEquals(2, last.wines.size)
        // The organic filter and the query narrow the same search.
        val organic = await(app.wineRepository.searchWines(ApiManagerImpl.TypeSearch.TYPE_SEARCH_NAME.id, "loire", 1, true)!!).values.single()
        assertEquals(listOf("Clos de la Source"), organic.wines.map { it.domaine })
    }

    @Test
    fun uploadedPictureIsServedBackAtItsAddress() {
        val bytes = ByteArray(3000) { (it * 31).toByte() }
        val file = File.createTempFile("label", ".jpg").apply { writeBytes(bytes); deleteOnExit() }
        val address = await(app.wineRepository.getPictureLink(file.path)).values.single()
        assertTrue(address.endsWith(".jpg"))
        assertArrayEquals(bytes, URL(address).readBytes())
    }
}
