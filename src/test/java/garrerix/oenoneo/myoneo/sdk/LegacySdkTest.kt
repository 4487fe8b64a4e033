package garrerix.oenoneo.myoneo.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.milerix.MileRixManager
import fr.caldano.APNS
import fr.caldano.APParameters
import fr.caldano.MileRix
import fr.caldano.conf.APConfiguration
import fr.caldano.push.APPushManager
import fr.caldano.textmanager.APTextManager
import fr.caldano.wsmanager.APWSManager
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.Sdk
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.Answer
import garrerix.oenoneo.stubs.Route
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The legacy entry points, in an app that does not extend MileRixApplication. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegacySdkTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
            // Resetting after start means the class begins with no SDK state left by earlier test
            // classes.
            Sdk.reset()
        }
    }

    /**
     * These values become the local configuration once the activity's onCreate hands itself to the
     * SDK.
     */
    @APConfiguration(myActivity = LegacyActivity::class, appName = "legacy", appkey = StandIns.APP_KEY,
        appPrivatekey = StandIns.APP_SECRET, notificationBackgroundColor = "#801030")
    class LegacyActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            MileRix.getInstance().onCreate(this)
        }
    }

    @After
    fun reset() {
        Sdk.reset()
    }

    @Test
    fun J50_theAnnotatedActivityStartsTheSdkAndTheWrapperCallsTheServer() {
        val activity = Robolectric.buildActivity(LegacyActivity::class.java).setup().get()
        val conf = MileRixManager.getInstance().localConfiguration
        assertEquals("legacy", conf.appName)
        // The annotation's hex color is read as opaque, hence the full alpha byte in the expected
        // int.
        assertEquals(0xFF801030.toInt(), conf.pushBackgroundColor)

        var answer: String? = null
        var failure: String? = null
        APWSManager(activity, object : APWSManager.APWSRequestState {
            override fun customURLFinishedDownload(response: String) {
                answer = response
            }

            override fun customURLFailedDownload(response: String) {
                failure = response
            }
        }).callAPWSRequest("/v4/sdk/texts/", mapOf("lang" to "en"), null, APWSManager.TypeMethod.GET, false)

        waitUntil("the wrapper's answer") { answer != null || failure != null }
        assertNull(failure)
        // The raw answer is the English text table, read as JSON without going through the text
        // manager.
        assertEquals("Log in", JSONObject(answer).getString("connection_title"))

        // The push registration id and a text table from an address, through the legacy helpers.
        APParameters.registrationID = "legacy-registration"
        APNS.sendDeviceInformations(activity)
        var textsLoaded = false
        APTextManager.setTextHashMap(activity, StandIns.start().httpUrl() + "/v4/sdk/texts/?lang=fr",
            object : APTextManager.APTextManagerCallback {
                override fun downloadFinished() {
                    textsLoaded = true
                }

                override fun downloadBegin() {}
            })
        // Both asynchronous effects are awaited together: the loader's callback, and the server
        // having seen the registration id.
        waitUntil("registration and texts") { textsLoaded && Sdk.server.pushTokens().containsValue("legacy-registration") }
        assertEquals("Connexion", APTextManager.stringForKey("connection_title"))

        // What the user did with a push goes to the server under that push's own id.
        APPushManager.sendTrackPush(activity, APParameters.ACTION_PUSH_URLOAD, "12")
        waitUntil("the push tracking") { Sdk.server.pushTracks().any { it["push_id"] == "12" } }
    }

    @Test
    fun J50_anErrorThatIsNoObjectOrHasNoNumberIsPassedOnByTheWrapper() {
        val activity = Robolectric.buildActivity(LegacyActivity::class.java).setup().get()
        // One body has a plain string as its error, the other an object whose code is not a
        // number; both must arrive on the success callback exactly as sent.
        for (body in listOf("""{"error":"maintenance"}""", """{"error":{"code":"E42","message":"Try later"}}""")) {
            // The same path is routed again for each body, so each request gets its own answer.
            StandIns.route("GET", "/j50/answer", Route { Answer.ok(body) })
            var answer: String? = null
            APWSManager(activity, object : APWSManager.APWSRequestState {
                override fun customURLFinishedDownload(response: String) {
                    answer = response
                }

                override fun customURLFailedDownload(response: String) {
                    // A failure is prefixed, so if one happens the equality check below shows it.
                    answer = "failed: $response"
                }
            }).callAPWSRequest("/j50/answer", null, null, APWSManager.TypeMethod.GET, false)
            waitUntil("the wrapper's answer") { answer != null }
            assertEquals(body, answer)
        }
    }
}
