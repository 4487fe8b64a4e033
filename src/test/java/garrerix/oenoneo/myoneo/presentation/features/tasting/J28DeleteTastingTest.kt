/*
 * Tests deleting tastings from the Savor tab by swipe. swipe calls the list's own ItemTouchHelper
 * callback directly instead of making a touch gesture. savorOfTwoWines gives each test a user with
 * two tasted wines shown in the list. The first test swipes, undoes through the snackbar and then
 * swipes for good; the second swipes twice in a row. In both, 5 seconds of main-looper time pass
 * before the Store is checked, since the row leaves the list at once while the Store keeps the
 * tasting through an undo.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest
import garrerix.oenoneo.stubs.Store

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** J28: a tasting swiped away and brought back with "cancel", then swiped away for good. */
@RunWith(RobolectricTestRunner::class)
class J28DeleteTastingTest : SocialTest() {

    /** Swipes a row as the list's ItemTouchHelper would on a left fling. */
    private fun swipe(list: RecyclerView, position: Int) {
        // Lays the list out first, so the row has a view holder to hand to onSwiped.
        SocialScreens.layOut(list)
        // ItemTouchHelper attaches itself as an item decoration, which is how it is found here.
        // first throws if the list has none.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        // The callback is a private field read through reflection, so this depends on the support
        // library keeping the field name mCallback.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // LEFT is the direction passed; the callback alone decides what a swipe does.
        callback.onSwiped(list.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
    }

    /** Signs in a new user who tasted wines 3 and 1, and opens the Savor tab once both rows show. */
    private fun savorOfTwoWines(name: String): Pair<Store.User, MainActivity> {
        val me = SocialScreens.newUser(name)
        tasted(me, 3, "2026-11-02")
        tasted(me, 1, "2026-10-20")
        SocialScreens.signIn(me)
        val main = SocialScreens.openTab(R.id.menu_savor, TastingFragment::class.java)
        waitUntil { main.findViewById<RecyclerView>(R.id.fragment_savor_recycler).adapter?.itemCount == 2 }
        return Pair(me, main)
    }

    @Test
    fun j28_swipeUndoThenSwipeForGood() {
        val store = SocialScreens.store
        val (me, main) = savorOfTwoWines("Cleaner")
        val list = main.findViewById<RecyclerView>(R.id.fragment_savor_recycler)

        swipe(list, 0)
        // The row leaves the list at once, before anything reaches the Store.
        assertEquals(listOf(store.wine(1).domain), domainsOf(list))
        waitUntil { main.window.decorView.findViewById<View>(android.support.design.R.id.snackbar_action) != null }
        // The snackbar's action is the cancel that brings the row back.
        main.window.decorView.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        assertEquals(listOf(store.wine(3).domain, store.wine(1).domain), domainsOf(list))
        // Five seconds of main-looper time pass, so any delete held until the snackbar ends would
        // have run; the tasting must still be in the Store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNotNull(store.tasting(me.id, 3))

        swipe(list, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // This time the delete must reach the Store, and wine 1's tasting must be left alone.
        waitUntil { store.tasting(me.id, 3) == null }
        assertEquals(listOf(store.wine(1).domain), domainsOf(list))
        assertNotNull(store.tasting(me.id, 1))
    }

    @Test
    fun j28_twoQuickSwipesDeleteBoth() {
        val (me, main) = savorOfTwoWines("Sweeper")
        // the second wine's snackbar replaces the first one's, and neither is undone
        repeat(2) { swipe(main.findViewById(R.id.fragment_savor_recycler), 0) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // A longer timeout, since two deletes must complete.
        waitUntil("both deleted", 20_000) { SocialScreens.store.tasting(me.id, 3) == null && SocialScreens.store.tasting(me.id, 1) == null }
    }
}
