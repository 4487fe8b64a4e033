/*
 * Robolectric tests of the signed-in user's wish list on the main screen. They seed wishes in the
 * shared store, start MainActivity and wait on the main looper until the list shows rows. They
 * then drive taps and swipes through WineScreens helpers and check both the adapter and the store.
 * A swipe takes the row out of the adapter at once, while the store loses the wish only once the
 * snackbar goes. That is why undo can restore the row and why the store checks are waits.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.app
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.rowTexts
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.swipe
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.undo
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.testing.MainLooper.runFor
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J12MyWishesTest : WineScreensTest() {

    private val alice = 1

    @Before
    fun setUp() {
        // Before each test, user 1 gets wines 2 and 5 as wishes. The first test reads the stored
        // list back instead of relying on this order.
        store.addWish(alice, 2)
        store.addWish(alice, 5)
    }

    @Test
    fun `J12 my wishes are shown, one opened, one swiped away and undone, one swiped away for good`() {
        val wishes = store.wishes(alice)
        val main = start(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.list_wishes_recycler)
        // One bound row per stored wish; row 0 is checked against wishes[0] below, so the rows are
        // expected in store order.
        waitUntil("my wishes") { list.childCount == wishes.size }

        click(list.getChildAt(0))
        val sheet = nextStarted(main)!!
        assertEquals(WineSheetActiviy::class.java.name, sheet.component!!.className)
        assertEquals(wishes[0], sheet.getParcelableExtra<WineModel>("wine").id)

        swipe(list, 0)
        // The row leaves the adapter as soon as the swipe ends, before any wait.
        assertEquals(wishes.size - 1, list.adapter!!.itemCount)
        undo(main)
        assertEquals(wishes.size, list.adapter!!.itemCount)

        swipe(list, 0)
        // This second swipe gets no undo, so the removal reaches the store. Only the first wish
        // goes and the rest keep their order: if the store held [2, 5], it ends with [5].
        waitUntil("the wish removed when the snackbar goes") { !store.inWishes(alice, wishes[0]) }
        assertEquals(wishes.drop(1), store.wishes(alice))
        assertTrue(store.inWishes(alice, wishes[1]))
    }

    /** A new user with these wishes, signed in. */
    private fun wisher(wines: IntRange) = SocialScreens.newUser("Wisher").also { me ->
        wines.forEach { store.addWish(me.id, it) }
        SocialScreens.signIn(me)
    }

    @Test
    fun `J12 coming back to my wishes shows them from the first again, with one swipe helper`() {
        wisher(1..7)
        // Built with an ActivityController rather than start, so the test can later pause, stop,
        // restart and resume this same activity.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val list = main.get().findViewById<RecyclerView>(R.id.list_wishes_recycler)
        // settle runs finishCalls, runs the main looper for 500 and then runs finishCalls again.
        // Work started during the wait is therefore also completed before any rows are read.
        fun settle() { finishCalls(); runFor(500); finishCalls() }
        waitUntil("my wishes") { list.childCount > 0 }
        settle()
        // Snapshots the visible domain texts together with the total item count, so a reload that
        // pages differently or appends rows after the restart shows up as a mismatch.
        val shown = rowTexts(list, R.id.item_cellar_domain) to list.adapter!!.itemCount

        main.pause().stop().restart().resume()
        settle()
        assertEquals(shown, rowTexts(list, R.id.item_cellar_domain) to list.adapter!!.itemCount)
        // Exactly one ItemTouchHelper decoration must remain. A helper attached again on each
        // resume would make this count 2.
        assertEquals(1, (0 until list.itemDecorationCount).count { list.getItemDecorationAt(it) is ItemTouchHelper })
    }

    @Test
    fun `J12 two wishes swiped away one after the other both go`() {
        val me = wisher(2..3)
        val list = start(MainActivity::class.java).findViewById<RecyclerView>(R.id.list_wishes_recycler)
        waitUntil("my wishes") { list.childCount == 2 }
        swipe(list, 0)
        swipe(list, 0)
        // Two swipes in a row with no undo; the wait fails if the second pending removal cancels
        // or replaces the first.
        waitUntil("both wishes removed") { store.wishes(me.id).isEmpty() }
    }
}

