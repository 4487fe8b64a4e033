package garrerix.oenoneo.myoneo.presentation.features.chat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import com.milerix.MileRixManager
import com.milerix.manager.text.APTextManager
import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.createWine.CreateWineActivity
import garrerix.oenoneo.myoneo.presentation.features.editProfil.EditProfileActivity
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.search.picture.SearchByPictureActivity
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.WineSheetTastingActivity
import garrerix.oenoneo.myoneo.testing.ChatTest
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** The chatbot jobs, driven through the chat screens against the chat, REST and SDK stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ChatJobsTest : ChatTest() {

    private lateinit var store: Store
    /**
     * A getter, so each use reads the application of the test being run.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyOenoApplication

    @Before
    fun setUp() {
        store = StandIns.start().store as Store
        // Granted and switched on before each test, so the scan flow finds Bluetooth and location
        // permitted, the GPS provider enabled and the adapter on.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val location = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    @Test
    fun J43_signUpThroughTheChatLandsSignedInOnMain() {
        // Sign-up begins at the splash's subscribe button, and the chat is opened from the intent
        // that click started.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.splash_button_subscribe).performClick()
        val chat = openChat(shadowOf(splash).nextStartedActivity)

        // an empty answer is refused, then the pseudo, the mail and the password are typed
        answer(chat, "   ")
        // An answer of spaces only counts as empty and is refused with the empty-input toast.
        assertEquals(APTextManager.stringForKey("error_input_type_empty"), ShadowToast.getTextOfLatestToast())
        answer(chat, "Chatty")
        waitUntil { rowText(chat).contains("e-mail address?") }
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check passes
        // whatever class or flag bits are set alongside them.
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            chat.findViewById<EditText>(R.id.chatEditText).inputType and InputType.TYPE_MASK_VARIATION)
        answer(chat, "chatty@mail.example")
        waitUntil { rowText(chat).contains("choose a password") }
        answer(chat, "secret12")

        // a button opens the profile form, filled and sent back to the chat
        clickRowButton(chat, "Complete my profile")
        // The chat asks for the profile form for a result, and Robolectric does not start it. It
        // is built here from the request's intent.
        val form = waitForResultRequest(chat, EditProfileActivity::class.java)
        val profile = Robolectric.buildActivity(EditProfileActivity::class.java, form.intent).setup().get()
        profile.findViewById<EditText>(R.id.modify_profil_name).setText("Chatty")
        profile.findViewById<EditText>(R.id.modify_profil_firstname).setText("Charlotte")
        profile.findViewById<EditText>(R.id.modify_profil_lastname).setText("Vigne")
        // Typed day first. The stored birthday asserted below is 1990-01-02, so the form must turn
        // 02/01/1990 into year-month-day.
        profile.findViewById<EditText>(R.id.modify_profil_birthdate).setText("02/01/1990")
        profile.findViewById<EditText>(R.id.modify_profil_mail).setText("chatty@mail.example")
        profile.findViewById<EditText>(R.id.modify_profil_confirm_mail).setText("chatty@mail.example")
        profile.findViewById<View>(R.id.modify_profil_btn_confirm).performClick()
        waitUntil { profile.isFinishing }
        // Hands the form's result code and data to the chat as if the form had returned, matched
        // to the same request intent.
        shadowOf(chat).receiveResult(form.intent, shadowOf(profile).resultCode, shadowOf(profile).resultIntent)

        // the user card, then signed in on MainActivity with the account the chat created
        val main = waitForStart(chat, MainActivity::class.java)
        assertNotNull(main)
        assertTrue(rowText(chat).contains("Charlotte Vigne"))
        val account = store.userByLogin("chatty@mail.example")
        assertEquals("Charlotte", account.firstName)
        assertEquals("1990-01-02", account.birthday)
        // The account created through the chat must be the app's signed-in user, and the SDK's
        // current token one of the tokens the store issued for it.
        assertEquals(account.id, app.user!!.id)
        assertTrue(account.tokens.contains(MileRixManager.getInstance().localConfiguration.userToken))
    }

    @Test
    fun J44_tastingWithTheScannerEndsOnTheWineSheetWithTheTastingStored() {
        val user = signedInUser("taster@mail.example")
        // The chat is opened on its scan function, passed as the enum's ordinal in the
        // chatFonction extra.
        val chat = openChat(Intent(app, ChatActivity::class.java).putExtra("chatFonction", ChatFonction.SCAN.ordinal))

        // the "oeno" scanner is found, connected, gives its battery, then a measure
        val scanner = Scanner()
        // Waits until the app has registered an LE scan callback, so advertise has a callback to
        // deliver the device to.
        waitUntil { shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.isNotEmpty() }
        scanner.advertise()
        // Becomes true once the app has opened a GATT client to the advertised device; connect
        // needs that client.
        waitUntil { scanner.gattCreated() }
        scanner.connect()
        // 87 is the battery byte set in connect, shown back in the chat before it asks for the
        // glass.
        waitUntil { rowText(chat).contains("87 %") && rowText(chat).contains("Put it on the glass") }
        // Five measured bytes are sent as one notification. The first, 60, is asserted below as
        // the stored wine's strength.
        scanner.measure(byteArrayOf(60, 70, 40, 80, 30))

        // two feelings, a rating, a label photo, and the unknown wine entered
        waitUntil { feelingViews(chat).size >= 2 }
        // Exactly two feelings are tapped, and the stored tasting must hold exactly two.
        feelingViews(chat).take(2).forEach { it.performClick() }
        clickRowButton(chat, "Validate")
        waitUntil { seekBar(chat) != null }
        // The rating is set on the last seek bar shown and asserted below as the tasting's rating.
        seekBar(chat)!!.progress = 8
        clickRowButton(chat, "Validate")
        clickRowButton(chat, "Take a photo")
        val photo = waitForResultRequest(chat, SearchByPictureActivity::class.java)
        // The camera's result is faked with a picture path, so the camera screen itself is never
        // built.
        shadowOf(chat).receiveResult(photo.intent, Activity.RESULT_OK, Intent().putExtra("picture", "/cache/label.jpg"))
        val wineForm = waitForResultRequest(chat, CreateWineActivity::class.java)
        val createWine = Robolectric.buildActivity(CreateWineActivity::class.java, wineForm.intent).setup().get()
        createWine.findViewById<EditText>(R.id.create_wine_domaine).setText("Clos des Tests")
        createWine.findViewById<EditText>(R.id.create_wine_country).setText("France")
        createWine.findViewById<EditText>(R.id.create_wine_year).setText("2016")
        createWine.findViewById<View>(R.id.create_wine_validate).performClick()
        // The wine form's own result code and data go back to the chat, which then starts the
        // tasting sheet.
        shadowOf(chat).receiveResult(wineForm.intent, shadowOf(createWine).resultCode, shadowOf(createWine).resultIntent)

        val sheet = waitForStart(chat, WineSheetTastingActivity::class.java)
        // The sheet's id extra names the wine the form created in the store.
        val wine = store.wine(sheet.getIntExtra("id", 0))
        assertEquals("Clos des Tests", wine.domain)
        assertEquals(60, wine.profile.strength)
        val tasting = store.tasting(user.id, wine.id)
        assertEquals(8, tasting.rating)
        assertEquals(2, tasting.feelings.size)

        // the scanner switched off: its dropped link is closed
        val gatt = shadowOf(scanner.device).bluetoothGatts[0]
        shadowOf(gatt).notifyDisconnection(scanner.device.address)
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun J45_restartTutorialUserGuideMailAndQuit() {
        signedInUser("tutee@mail.example")
        val chat = openChat(Intent(app, ChatActivity::class.java).putExtra("chatFonction", ChatFonction.SCAN.ordinal))
        waitUntil { rowText(chat).contains("Let's taste") }

        // The toolbar's right button is what offers the guide and mail options as row buttons.
        chat.findViewById<ImageView>(R.id.toolbar_right_button).performClick()
        clickRowButton(chat, "User guide")
        // A null target takes whatever is started next, here the browser's view intent.
        val guide = waitForStart(chat, null)
        assertEquals(Intent.ACTION_VIEW, guide.action)
        assertEquals("http://app.service.example/guide", guide.dataString)

        clickRowButton(chat, "Write to us")
        val chooser = waitForStart(chat, null)
        // The mail is wrapped in a chooser, and the actual send intent is its EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals("contact@chat.service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        chat.findViewById<ImageView>(R.id.toolbar_left_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(SplashScreenActivity::class.java.name, waitForStart(chat, SplashScreenActivity::class.java).component!!.className)
        assertTrue(chat.isFinishing)
    }

    // ---- the scanner, a Bluetooth LE device simulated through Robolectric's Bluetooth shadows

    private inner class Scanner {
        /**
         * A device made by the shadow with a fixed address and name, both of which the app sees
         * when the scan delivers it.
         */
        val device = ShadowBluetoothDevice.newInstance("0C:1D:2E:3F:4A:5B").also { shadowOf(it).setName("OenoScan-42") }
        /**
         * Readable only. connect sets its value to 87, the level the chat then shows.
         */
        private val battery = BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
        /**
         * Readable and notifying: measures reach the app as change notifications on this
         * characteristic.
         */
        private val scan = BluetoothGattCharacteristic(UUID.fromString("e5042891-e937-48c5-8471-c8322ab7e81f"),
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ)

        fun advertise() {
            // Delivers the device to every registered LE scan callback, with a fixed signal
            // strength and empty advertising data.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.forEach { it.onLeScan(device, -40, ByteArray(0)) }
        }

        fun gattCreated() = shadowOf(device).bluetoothGatts.isNotEmpty()

        /**
         * Must run after gattCreated, since it takes the first GATT the app created for the
         * device. It sets the values, attaches a writable descriptor to scan, and adds both
         * services as discoverable. Then it allows notification on scan and only after that
         * reports the connection, so everything is in place when the app reacts.
         */
        fun connect() {
            val gatt = shadowOf(shadowOf(device).bluetoothGatts[0])
            battery.value = byteArrayOf(87)
            scan.value = byteArrayOf(0)
            scan.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE))
            gatt.addDiscoverableService(BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY).also { it.addCharacteristic(battery) })
            gatt.addDiscoverableService(BluetoothGattService(UUID.fromString("f92158cd-26d2-4afc-8746-44bc9d7cc527"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY).also { it.addCharacteristic(scan) })
            gatt.allowCharacteristicNotification(scan)
            gatt.notifyConnection(device.address)
        }

        /**
         * The callback form with two arguments is deprecated, hence the suppression. The value is
         * set on the characteristic before the callback passes it along.
         */
        @Suppress("DEPRECATION")
        fun measure(values: ByteArray) {
            val gatt = shadowOf(device).bluetoothGatts[0]
            scan.value = values
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, scan)
        }
    }

    // ---- helpers

    private fun signedInUser(mail: String): Store.User {
        // Creates the account directly in the store, then puts a fresh token for it into the SDK's
        // local configuration. The chat then runs as that user without any sign-in screen.
        val user = store.createUser(mail, "secret12", mail.substringBefore("@"), "", "", "", "")
        val token = store.newToken(user)
        MileRixManager.getInstance().localConfiguration.setUserToken(token)
        return user
    }

    private fun clickRowButton(chat: Activity, label: String) {
        var button: Button? = null
        waitUntil {
            // Takes the last enabled button with this label across all rows, so an older button
            // with the same label from an earlier turn is passed over.
            button = rows(chat).flatMap { descendants(it) }.filterIsInstance<Button>()
                .lastOrNull { it.id == R.id.item_chat_button && it.text == label && it.isEnabled }
            button != null
        }
        button!!.performClick()
    }

    /**
     * Feelings are the direct children of the LinearLayouts sitting right inside each feelings
     * layout, so views nested deeper are not counted.
     */
    private fun feelingViews(chat: Activity): List<View> =
        rows(chat).flatMap { descendants(it) }.filter { it.id == R.id.layout_feelings }
            .flatMap { layout -> descendants(layout).filter { it.parent is LinearLayout && (it.parent as View).parent === layout } }

    /**
     * The latest seek bar in the chat rows, or null until one is shown.
     */
    private fun seekBar(chat: Activity): SeekBar? =
        rows(chat).flatMap { descendants(it) }.filterIsInstance<SeekBar>().lastOrNull()

    private fun waitForResultRequest(chat: Activity, target: Class<*>): org.robolectric.shadows.ShadowActivity.IntentForResult {
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // permission requests are started for a result too: skipped
        waitUntil {
            // Each poll takes one request off the list. A request without a component is dropped,
            // and the next poll moves on.
            request = shadowOf(chat).nextStartedActivityForResult
            request != null && request!!.intent.component != null
        }
        // Fails at once if the first request with a component is for another screen.
        assertEquals(target.name, request!!.intent.component!!.className)
        return request!!
    }

    private fun waitForStart(chat: Activity, target: Class<*>?): Intent {
        var intent: Intent? = null
        // the activities started for a result are listed here too: skipped when another is awaited
        waitUntil {
            // Each poll consumes one intent, so starts for other targets are discarded for good.
            intent = shadowOf(chat).nextStartedActivity
            intent != null && (target == null || intent!!.component?.className == target.name)
        }
        return intent!!
    }
}
