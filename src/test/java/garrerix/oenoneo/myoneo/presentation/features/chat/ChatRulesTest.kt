package garrerix.oenoneo.myoneo.presentation.features.chat

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.milerix.MileRixManager
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.testing.Sdk
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.Store
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The branches the chat jobs rest on: a taken mail is asked again; a tasting needs a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {

    companion object {
        @BeforeClass @JvmStatic fun servers() {
            Sdk.reset()
            System.setProperty("myoneo.chat.url", StandIns.start().chatUrl())
        }
    }

    @Test
    fun signUpAsksAgainForAMailAlreadyUsed() {
        val store = StandIns.start().store as Store
        store.createUser("taken@mail.example", "secret12", "taken", "", "", "", "")
        val chat = openChat(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java))
        answer(chat, "Newcomer")
        waitUntil { rowText(chat).contains("e-mail address?") }
        answer(chat, "taken@mail.example")
        waitUntil { rowText(chat).contains("already uses this address") }
        assertTrue(chat.findViewById<EditText>(R.id.chatEditText).visibility == View.VISIBLE)
    }

    @Test
    fun tastingWithoutASignedInUserEndsTheChat() {
        MileRixManager.getInstance().localConfiguration.setUserToken("")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val chat = openChat(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
                .putExtra("chatFonction", ChatFonction.SCAN.ordinal))
        waitUntil { chat.isFinishing }
        assertTrue(rowText(chat).contains("Please sign in"))
    }


    private val chats = mutableListOf<org.robolectric.android.controller.ActivityController<ChatActivity>>()

    /** Opens the chat; [closeChats] destroys it after the test (which closes its socket) and forgets the SDK state. */
    private fun openChat(intent: Intent): ChatActivity =
        Robolectric.buildActivity(ChatActivity::class.java, intent).also { chats.add(it) }.setup().get()

    @After
    fun closeChats() {
        chats.forEach { it.pause().stop().destroy() }
        Sdk.reset()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 90000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun answer(chat: Activity, text: String) {
        waitUntil { chat.findViewById<EditText>(R.id.chatEditText).visibility == View.VISIBLE }
        chat.findViewById<EditText>(R.id.chatEditText).setText(text)
        chat.findViewById<Button>(R.id.chatSend).performClick()
    }

    private fun descendants(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { descendants(view.getChildAt(it)) } else emptyList()

    private fun rowText(chat: Activity): String {
        val recycler = chat.findViewById<RecyclerView>(R.id.chatRecycler)
        return (0 until recycler.childCount).flatMap { descendants(recycler.getChildAt(it)) }
            .filterIsInstance<TextView>().joinToString("\n") { it.text }
    }
}
