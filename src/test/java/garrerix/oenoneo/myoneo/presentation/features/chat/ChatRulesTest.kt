package garrerix.oenoneo.myoneo.presentation.features.chat

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.milerix.MileRixManager
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.testing.ChatTest
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.Store
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The branches the chat jobs rest on: a taken mail is asked again; a tasting needs a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest : ChatTest() {

    @Test
    fun signUpAsksAgainForAMailAlreadyUsed() {
        val store = StandIns.start().store as Store
        // Puts this mail in the store before the chat opens, so the later answer meets an existing
        // account.
        store.createUser("taken@mail.example", "secret12", "taken", "", "", "", "")
        val chat = openChat(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java))
        answer(chat, "Newcomer")
        waitUntil { rowText(chat).contains("e-mail address?") }
        answer(chat, "taken@mail.example")
        waitUntil { rowText(chat).contains("already uses this address") }
        // The input is still shown, so the chat waits for another address instead of ending.
        assertTrue(chat.findViewById<EditText>(R.id.chatEditText).visibility == View.VISIBLE)
    }

    @Test
    fun tastingWithoutASignedInUserEndsTheChat() {
        // An empty token stands for no signed-in user.
        MileRixManager.getInstance().localConfiguration.setUserToken("")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val chat = openChat(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
                .putExtra("chatFonction", ChatFonction.SCAN.ordinal))
        // The chat closes by itself, and the prompt must already be in its rows by then.
        waitUntil { chat.isFinishing }
        assertTrue(rowText(chat).contains("Please sign in"))
    }
}
