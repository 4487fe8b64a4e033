/*
 * Drives the Savor tab through two shares from one friend. A shared helper seeds the store, signs
 * the receiver in and waits until both share rows are bound. Each test then accepts one share and
 * refuses the other, in a different order. Acceptance is detected when the row's own share action
 * turns visible, and refusal when the adapter shrinks to one item. The store must then hold a
 * single tasting, of the accepted wine.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest
import garrerix.oenoneo.stubs.Store

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J29: wines shared by friends: one accepted (it becomes my tasting), another ignored. */
@RunWith(RobolectricTestRunner::class)
class J29SharedWinesTest : SocialTest() {

    /** Signs in a new user whose friend "Giver" shared wines 2 and 5, and lists both on the Savor tab. */
    private fun twoSharesTo(name: String): Pair<Store.User, RecyclerView> {
        val me = SocialScreens.newUser(name)
        val giver = SocialScreens.newUser("Giver")
        SocialScreens.befriend(me, giver)
        SocialScreens.store.share(giver.id, me.id, 2)
        SocialScreens.store.share(giver.id, me.id, 5)
        SocialScreens.signIn(me)
        val list = SocialScreens.openTab(R.id.menu_savor, TastingFragment::class.java).findViewById<RecyclerView>(R.id.fragment_savor_recycler)
        // Waiting for both items makes sure rows 0 and 1 exist before callers read them.
        waitUntil { list.adapter?.itemCount == 2 }
        return Pair(me, list)
    }

    @Test
    fun j29_acceptOneShareIgnoreAnother() {
        val store = SocialScreens.store
        val (me, list) = twoSharesTo("Receiver")
        val first = SocialScreens.row(list, 0)
        assertEquals("Giver", first.findViewById<TextView>(R.id.item_savor_share_user_name).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.item_savor_share).visibility)

        // The domain is read before the click so it can be matched against the wine of the single
        // tasting the store holds afterwards.
        val acceptedDomain = first.findViewById<TextView>(R.id.item_savor_domaine).text.toString()
        first.findViewById<View>(R.id.item_savor_action_accept_share).performClick()
        // Acceptance is finished once row 0 shows the share action that own tastings carry; before
        // that, single() on the store's tastings could fail.
        waitUntil { SocialScreens.row(list, 0).findViewById<View>(R.id.item_savor_action_share).visibility == View.VISIBLE }
        assertEquals(acceptedDomain, store.wine(store.tastings(me.id).single().wineId).domain)

        // The accepted share stays in the list as row 0, so the share still to refuse is at index
        // 1.
        SocialScreens.row(list, 1).findViewById<View>(R.id.item_savor_action_refuse_share).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(acceptedDomain), domainsOf(list))
        // Refusing leaves no pending share and adds no tasting, so exactly one tasting remains.
        assertTrue(store.pendingShares(me.id).isEmpty())
        assertEquals(1, store.tastings(me.id).size)
    }

    @Test
    fun j29_ignoreOneShareThenAcceptTheNext() {
        val store = SocialScreens.store
        val (me, list) = twoSharesTo("Picker")
        // This view object is held across the refusal, and the later accept click goes through
        // this same object.
        val second = SocialScreens.row(list, 1)
        val secondDomain = second.findViewById<TextView>(R.id.item_savor_domaine).text.toString()

        SocialScreens.row(list, 0).findViewById<View>(R.id.item_savor_action_refuse_share).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        // the row left moved up without being bound again
        second.findViewById<View>(R.id.item_savor_action_accept_share).performClick()
        waitUntil { SocialScreens.row(list, 0).findViewById<View>(R.id.item_savor_action_share).visibility == View.VISIBLE }
        assertEquals(listOf(secondDomain), domainsOf(list))
        assertEquals(secondDomain, store.wine(store.tastings(me.id).single().wineId).domain)
    }
}
