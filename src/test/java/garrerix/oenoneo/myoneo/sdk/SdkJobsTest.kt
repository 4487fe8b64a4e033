package garrerix.oenoneo.myoneo.sdk

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.milerix.manager.push.fcm.APFirebaseMessagingService
import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager
import fr.caldano.APParameters
import fr.caldano.MileRix
import fr.caldano.push.APPushDialog
import fr.caldano.push.APPushWebview
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.model.AddFriendEvent
import garrerix.oenoneo.myoneo.presentation.model.ShareWineEvent
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.Sdk
import garrerix.oenoneo.myoneo.testing.StandIns
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The SDK as the app (MyOenoApplication, from the manifest) starts and uses it, against the SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr")
class SdkJobsTest {

    companion object {
        /** Before the application is created: its onCreate already calls the SDK server, and starts the SDK afresh. */
        @JvmStatic
        @BeforeClass
        fun servers() {
            StandIns.start()
            Sdk.reset()
        }
    }

    @After
    fun reset() {
        // J49 switches the device module on, so it is switched off again before the next test; the
        // reset follows so the next test starts without the SDK's old state.
        Sdk.server.setModule("device", false, 0)
        Sdk.reset()
    }

    @Test
    fun J47_theStartLoadsTheTextsOfTheDeviceLanguage() {
        // The "fr" qualifier makes French the device language, so the start loads the French
        // table.
        assertEquals("Connexion", APTextManager.stringForKey("connection_title"))
        // The text is a format string: the "3" fills its placeholder.
        assertEquals("Voir les 3 vins", String.format(APTextManager.stringForKey("search_style_btn_result"), "3"))
        // A key the table lacks gives null, which the callers turn into "" (e.g. ForgotPwdPresenter).
        assertNull(APTextManager.stringForKey("no_such_key"))
    }

    @Test
    fun J48_eventsAndUsesReachTheSdkServerWhenTheAppIsLeft() {
        // The server keeps stats from earlier tests, so only those after this count are checked.
        val before = Sdk.server.stats().size
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        APStatsManager.registerEventInMileRix("view_launch")
        // Pausing and stopping the only activity leaves the app, which is what sends the "end"
        // statistic.
        screen.pause().stop()

        waitUntil("statistics") { Sdk.server.stats().drop(before).any { it.get("type").asString == "end" } }
        val stats = Sdk.server.stats().drop(before)
        // Exactly three new statistics, in this order: the start, the one event, the end.
        assertEquals(listOf("start", "event", "end"), stats.map { it.get("type").asString })
        assertEquals("view_launch", stats[1].get("name").asString)
        assertTrue(stats.all { it.get("device").asString.isNotEmpty() })
    }

    @Test
    fun J49_aModuleSwitchedOnByTheOnlineConfigurationRuns() {
        Sdk.server.setModule("device", true, 0)
        Robolectric.buildActivity(Activity::class.java).setup()

        waitUntil("device information") { Sdk.server.devices().isNotEmpty() }
        // single() also fails if the server recorded more than one device.
        val device = Sdk.server.devices().values.single()
        assertEquals("android", device["os"])
        assertEquals("fr", device["language"])
    }

    /**
     * Collects the two event types in the order the bus delivers them.
     */
    class Events {
        val received = mutableListOf<Any>()

        @Subscribe
        fun on(event: AddFriendEvent) {
            received.add(event)
        }

        @Subscribe
        fun on(event: ShareWineEvent) {
            received.add(event)
        }
    }

    @Test
    fun J11_pushesOfType1And2ReachTheAppAndAreShown() {
        val context = RuntimeEnvironment.getApplication()
        val events = Events()
        // Registered before the pushes because push() runs the main looper, which delivers the
        // events; unregistered in finally so the subscriber does not stay on the default bus for
        // later tests.
        EventBus.getDefault().register(events)
        try {
            push(mapOf("id" to "7", "type" to "1", "message" to "Paul wants to be your friend"))
            push(mapOf("id" to "8", "type" to "2", "message" to "Paul shared a wine", "url" to "http://127.0.0.1/wine"))
        } finally {
            EventBus.getDefault().unregister(events)
        }

        // Type "1" gives an AddFriendEvent and type "2" a ShareWineEvent.
        assertEquals(listOf(AddFriendEvent::class.java, ShareWineEvent::class.java), events.received.map { it.javaClass })
        val shown = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(listOf("Paul wants to be your friend", "Paul shared a wine"),
            shown.map { shadowOf(it).contentText.toString() })
        // A push with an address opens it in the push web view, one without in the push dialog.
        assertEquals(listOf(APPushDialog::class.java.name, APPushWebview::class.java.name),
            shown.map { shadowOf(it.contentIntent).savedIntent.component!!.className })
        val stored = context.getSharedPreferences(MileRix.APPREF, 0)
        assertEquals("http://127.0.0.1/wine", stored.getString("appush_url", null))

        // Started without extras, the dialog shows the message of the latest push.
        Robolectric.buildActivity(APPushDialog::class.java).setup()
        assertEquals("Paul shared a wine", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The two last tracking calls are the dialog's open and open-app-open actions, in that
        // order.
        waitUntil("push tracking") { Sdk.server.pushTracks().size >= 2 }
        assertEquals(listOf(APParameters.ACTION_PUSH_OPEN, APParameters.ACTION_PUSH_OPENAPPOPEN),
            Sdk.server.pushTracks().takeLast(2).map { it["action"] })

        // Closing it brings the app's main activity back to the front.
        shadowOf(context).clearNextStartedActivities()
        // The negative button closes the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Running the looper lets the click's activity start be recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun J11_aLabelWrittenOutInTheManifestTitlesThePushDialog() {
        val info = RuntimeEnvironment.getApplication().applicationInfo
        val labelRes = info.labelRes
        // With no label resource, the written-out nonLocalizedLabel becomes the app's label.
        info.labelRes = 0
        info.nonLocalizedLabel = "My cellar"
        try {
            Robolectric.buildActivity(APPushDialog::class.java).setup()
            assertEquals("My cellar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        } finally {
            // Restored in finally so the changed label does not outlast a failed assertion.
            info.labelRes = labelRes
            info.nonLocalizedLabel = null
        }
    }

    /** A push as the push service gets it: its data as string extras. */
    private fun push(data: Map<String, String>) {
        // The action the messaging service handles; each data entry becomes a string extra.
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
        data.forEach { (k, v) -> intent.putExtra(k, v) }
        Robolectric.buildService(APFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        // Runs the work the service posted to the main looper, such as the events and
        // notifications, before push returns.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
