package garrerix.oenoneo.myoneo.testing

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.chat.ChatActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import org.junit.After
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Base of the chat tests: the stand-ins (chat included) run before the application is created and the
 * SDK's process-wide state is forgotten before and after (see [Sdk.reset]); the chats a test opens are
 * destroyed after it, which closes their sockets.
 */
abstract class ChatTest {

    companion object {
        @BeforeClass @JvmStatic fun servers() {
            Sdk.reset()
            System.setProperty("myoneo.chat.url", StandIns.start().chatUrl())
        }
    }

    private val chats = mutableListOf<ActivityController<ChatActivity>>()

    /** Opens the chat; [closeChats] destroys it after the test. */
    protected fun openChat(intent: Intent): ChatActivity =
        Robolectric.buildActivity(ChatActivity::class.java, intent).also { chats.add(it) }.setup().get()

    @After
    fun closeChats() {
        chats.forEach { it.pause().stop().destroy() }
        Sdk.reset()
    }

    /** Types the answer once the chat asks for one, and sends it. */
    protected fun answer(chat: Activity, text: String) {
        waitUntil("the chat's question") { chat.findViewById<EditText>(R.id.chatEditText).visibility == View.VISIBLE }
        chat.findViewById<EditText>(R.id.chatEditText).setText(text)
        chat.findViewById<Button>(R.id.chatSend).performClick()
    }

    protected fun rows(chat: Activity): List<View> {
        val recycler = chat.findViewById<RecyclerView>(R.id.chatRecycler)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    protected fun descendants(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { descendants(view.getChildAt(it)) } else emptyList()

    /** The texts of the chat's rows, one a line. */
    protected fun rowText(chat: Activity): String =
        rows(chat).flatMap { descendants(it) }.filterIsInstance<TextView>().joinToString("\n") { it.text }
}
