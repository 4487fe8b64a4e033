package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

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

    @Test
    fun j29_acceptOneShareIgnoreAnother() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Receiver")
        val giver = SocialScreens.newUser("Giver")
        SocialScreens.befriend(me, giver)
        store.share(giver.id, me.id, 2)
        store.share(giver.id, me.id, 5)
        SocialScreens.signIn(me)
        val main = SocialScreens.openTab(R.id.menu_savor, TastingFragment::class.java)
        val list = main.findViewById<RecyclerView>(R.id.fragment_savor_recycler)
        waitUntil { list.adapter?.itemCount == 2 }
        val first = SocialScreens.row(list, 0)
        assertEquals("Giver", first.findViewById<TextView>(R.id.item_savor_share_user_name).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.item_savor_share).visibility)

        val acceptedDomain = first.findViewById<TextView>(R.id.item_savor_domaine).text.toString()
        first.findViewById<View>(R.id.item_savor_action_accept_share).performClick()
        waitUntil { SocialScreens.row(list, 0).findViewById<View>(R.id.item_savor_action_share).visibility == View.VISIBLE }
        assertEquals(acceptedDomain, store.wine(store.tastings(me.id).single().wineId).domain)

        SocialScreens.row(list, 1).findViewById<View>(R.id.item_savor_action_refuse_share).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(acceptedDomain), domainsOf(list))
        assertTrue(store.pendingShares(me.id).isEmpty())
        assertEquals(1, store.tastings(me.id).size)
    }
}
