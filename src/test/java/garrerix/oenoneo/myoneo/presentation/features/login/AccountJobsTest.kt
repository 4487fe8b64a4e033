package garrerix.oenoneo.myoneo.presentation.features.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.milerix.MileRixManager
import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.presentation.features.chat.ChatActivity
import garrerix.oenoneo.myoneo.presentation.features.chat.ChatFonction
import garrerix.oenoneo.myoneo.presentation.features.forgotPwd.ForgotPwdActivity
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.testing.AppStart
import garrerix.oenoneo.myoneo.testing.MainLooper.runFor
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.Store
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/**
 * The welcome screen, e-mail and Facebook login, password reset and the forced logout, driven from
 * the app's launcher against the stand-in servers.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    companion object {
        /**
         * Runs once before any test of the class, so all its tests share the same servers and
         * store.
         */
        @BeforeClass
        @JvmStatic
        fun servers() {
            StandIns.start()
        }
    }

    /**
     * These are getters, so each use reads the current application and store.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyOenoApplication
    private val store get() = StandIns.servers.store as Store

    /**
     * Each call takes the next started intent off the shadow's queue, so two calls return two
     * different intents, or null once none is left.
     */
    private fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the login screen from the welcome screen's "connection" button. */
    private fun openLogin(): LoginActivity {
        // Launching with no stored user lands on the welcome screen.
        val splash = AppStart.launch().get()
        splash.findViewById<TextView>(R.id.splash_button_connection).performClick()
        // The click only queues the intent; the login screen is built from it.
        return Robolectric.buildActivity(LoginActivity::class.java, nextStarted(splash)).setup().get()
    }

    /**
     * Fills both fields and presses validate; the answer comes later, so callers wait for it.
     */
    private fun submitLogin(login: LoginActivity, mail: String, pwd: String) {
        login.findViewById<TextView>(R.id.login_mail).text = mail
        login.findViewById<TextView>(R.id.login_pwd).text = pwd
        login.findViewById<TextView>(R.id.login_btn_validate).performClick()
    }

    @Test
    fun J01_welcomeScreenShowsItsTextsAndFont() {
        val splash = AppStart.launch().get()

        assertTrue(splash is SplashScreenActivity)
        assertEquals("Your wines, your taste", text(splash, R.id.splash_tagline))
        assertEquals("Sign up", text(splash, R.id.splash_button_subscribe))
        assertEquals("I already have an account", text(splash, R.id.splash_button_connection))
        // The tagline uses a font other than the default typeface.
        assertNotEquals(Typeface.DEFAULT, splash.findViewById<TextView>(R.id.splash_tagline).typeface)

        // Signing up opens the chatbot in SUBSCRIBE mode, handed over as an intent extra.
        splash.findViewById<TextView>(R.id.splash_button_subscribe).performClick()
        val chat = nextStarted(splash)!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The default of -1 matches no ordinal, so a missing extra fails the check.
        assertEquals(ChatFonction.SUBSCRIBE.ordinal, chat.getIntExtra("chatFonction", -1))
        // The welcome screen closes itself after starting the chat.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun J02_storedUserGoesStraightToMain() {
        // A user set on the application before launch sends the welcome screen straight on to the
        // main screen.
        app.user = UserModel(id = 1, mail = "alice@example.com", pseudo = "Alice")

        val splash = AppStart.launch().get()

        assertEquals(MainActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun J03_mailLoginKeepsTheTokenForLaterCallsAndRestarts() {
        val login = openLogin()

        submitLogin(login, "alice@example.com", "wrong-password")
        waitUntil("the error") { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Wrong e-mail or password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // A refused login leaves no user stored.
        assertNull(app.user)

        submitLogin(login, "alice@example.com", "alice123")
        waitUntil("the login") { login.isFinishing }
        val token = MileRixManager.getInstance().localConfiguration.userToken
        // The token kept locally is the one the store issued to this account.
        assertEquals("alice@example.com", store.userByToken(token).login)
        assertEquals("Alice", app.user!!.pseudo)

        // The next call, MainActivity's notifications, is answered only with the token.
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(login)).setup().get()
        // notificationsModel is set only once the notifications call has answered.
        waitUntil("the notifications") { main.notificationsModel != null }

        // A restart reads the token and the user back from the preferences.
        app.onCreate()
        assertEquals(token, MileRixManager.getInstance().localConfiguration.userToken)
        assertEquals("Alice", app.user!!.pseudo)
    }

    @Test
    fun J04_facebookResultLogsInWithType1() {
        val login = openLogin()
        login.findViewById<TextView>(R.id.login_fb_button).performClick()
        // The Facebook button starts the Facebook login activity for a result, and its intent
        // carries the login request.
        val toFacebook = shadowOf(login).nextStartedActivityForResult

        // What the Facebook login activity answers: the request it was given and an access token.
        val request = toFacebook.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!
                .getParcelable<android.os.Parcelable>("request")
        // The expiry is one hour ahead (3600_000 ms), so the token reads as valid.
        val token = AccessToken("fb-token-j04", "000000000000000", "fb-user-j04", listOf("email"), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3600_000), Date(), null)
        // The Facebook SDK builds its result through createTokenResult, which is not accessible,
        // so it is found and called by reflection. Because the method is static, it is invoked
        // with a null receiver.
        val result = Class.forName("com.facebook.login.LoginClient\$Result").declaredMethods
                .first { it.name == "createTokenResult" }.apply { isAccessible = true }
                .invoke(null, request, token) as android.os.Parcelable
        val answer = Intent().putExtras(Bundle().apply { putParcelable("com.facebook.LoginFragment:Result", result) })
        // Hands the answer back as the result of the request started above, as the Facebook
        // activity would.
        shadowOf(login).receiveResult(toFacebook.intent, Activity.RESULT_OK, answer)

        waitUntil("the login") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(login)!!.component!!.className)
        // The account the login left in the store is found by its Facebook token.
        val user = store.users().first { it.facebookToken == "fb-token-j04" }
        assertEquals("facebook", user.type)
        assertEquals(user.id, app.user!!.id)
    }

    @Test
    fun J05_resetMailRefusesAnEmptyFieldThenSendsTheMail() {
        val login = openLogin()
        login.findViewById<TextView>(R.id.login_forgot_pwd).performClick()
        val forgot = Robolectric.buildActivity(ForgotPwdActivity::class.java, nextStarted(login)).setup().get()
        // Counts the outbox first, so later checks compare against this baseline and ignore mails
        // from other tests.
        val mails = store.outbox().size

        forgot.findViewById<TextView>(R.id.forgot_pwd_send).performClick()
        // An empty field gets an error set on it, and nothing is sent.
        assertEquals("This e-mail address is not valid.", forgot.findViewById<TextView>(R.id.forgot_pwd_email).error.toString())
        assertEquals(mails, store.outbox().size)

        forgot.findViewById<TextView>(R.id.forgot_pwd_email).text = "bob@example.com"
        forgot.findViewById<TextView>(R.id.forgot_pwd_send).performClick()
        waitUntil("the dialog") { ShadowDialog.getLatestDialog() != null }
        assertEquals("bob@example.com", store.outbox().last().to)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog is what closes the reset screen.
        waitUntil("the reset screen to close") { forgot.isFinishing }

        // A screen left while its request runs gets no answer: the mail goes, no dialog shows.
        val left = Robolectric.buildActivity(ForgotPwdActivity::class.java).setup()
        left.get().findViewById<TextView>(R.id.forgot_pwd_email).text = "bob@example.com"
        left.get().findViewById<TextView>(R.id.forgot_pwd_send).performClick()
        // This is the latest dialog before the second request answers.
        val shown = ShadowDialog.getLatestDialog()
        left.pause().stop().destroy()
        // One mail comes from the first screen and one from this one.
        waitUntil("the second mail") { store.outbox().size == mails + 2 }
        // Gives a late answer two seconds to show a dialog; the same dialog still being the latest
        // proves none did.
        runFor(2000)
        assertSame(shown, ShadowDialog.getLatestDialog())
    }

    @Test
    fun J06_unauthorisedAnswerLogsOutToTheWelcomeScreen() {
        app.user = UserModel(id = 4, mail = "dave@example.com", pseudo = "Dave")
        AppStart.providers()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        submitLogin(login, "dave@example.com", "dave1234")
        waitUntil("the dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Dave's login is answered as suspended, which shows as the dialog's message.
        assertEquals("Your account has been suspended.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the dialog runs the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil("the logout") { login.isFinishing }
        assertNull(app.user)
        // The logout clears the user and returns to the welcome screen.
        assertEquals(SplashScreenActivity::class.java.name, nextStarted(login)!!.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun J06_bannedAccountAndMissingSessionAreUnauthorised() {
        // A banned account's later calls: error 13002.
        MileRixManager.getInstance().localConfiguration.setUserToken("token-dave")
        // The token is set straight in the local configuration, so the calls go out as Dave
        // without a login.
        assertEquals(ApiManagerImpl.ERROR_UNAUTORIZED, errorOf(app.cellarRepository.getCellar(1)))
        assertEquals(ApiManagerImpl.ERROR_UNAUTORIZED, errorOf(app.wineRepository.addToCellar(1, 2)!!))

        // No session: the listings answer empty, which reads as unauthorised too.
        MileRixManager.getInstance().localConfiguration.setUserToken(null)
        // With a null token the call is still made, and it fails with the same unauthorised
        // message.
        assertEquals(ApiManagerImpl.ERROR_UNAUTORIZED, errorOf(app.wishesRepository.getWishes(1, null)))
        assertEquals(ApiManagerImpl.ERROR_UNAUTORIZED, errorOf(app.userRepository.getProfil()))
    }

    /** The message of the error a repository call ends with (null if it ends without one). */
    private fun errorOf(call: Observable<*>): String? {
        var error: Throwable? = null
        var ended = false
        // onNext is ignored; both the error and the completion mark the call as ended, and only
        // the error is kept.
        call.subscribe({}, { error = it; ended = true }, { ended = true })
        waitUntil("the call") { ended }
        // A call that completes without error returns null.
        return error?.message
    }
}
