/*
 * Seeds two tastings for a new user, one rated with mark 4 and flavours and one with only a date.
 * It signs in, opens the Savor tab and waits for both rows. It then checks their order, each row's
 * mark text and the marker each row shows.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J27: my tasted wines are listed on the Savor tab, with my mark (or "-" when not rated yet). */
@RunWith(RobolectricTestRunner::class)
class J27MyTastingsTest : SocialTest() {

    @Test
    fun j27_myTastingsAreListed() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Taster")
        // Wine 3 is rated 4 with two flavours, so its row shows the mark and the second flavour.
        tasted(me, 3, "2026-11-02", 4, "Bon", listOf(1, 3))
        // Wine 1 has no mark, so its row shows "-" and the incomplete marker.
        tasted(me, 1, "2026-10-20")
        SocialScreens.signIn(me)

        val main = SocialScreens.openTab(R.id.menu_savor, TastingFragment::class.java)
        val list = main.findViewById<RecyclerView>(R.id.fragment_savor_recycler)
        // Rows arrive asynchronously; waiting for exactly 2 also rules out extra rows.
        waitUntil { list.adapter?.itemCount == 2 }

        assertEquals(View.VISIBLE, list.visibility)
        // The tasting with the later date comes first.
        assertEquals(listOf(store.wine(3).domain, store.wine(1).domain), domainsOf(list))
        assertEquals("4", SocialScreens.row(list, 0).findViewById<TextView>(R.id.item_savor_marks).text.toString())
        assertEquals(View.VISIBLE, SocialScreens.row(list, 0).findViewById<View>(R.id.item_savor_second_flavor).visibility)
        assertEquals("-", SocialScreens.row(list, 1).findViewById<TextView>(R.id.item_savor_marks).text.toString())
        assertEquals(View.VISIBLE, SocialScreens.row(list, 1).findViewById<View>(R.id.item_savor_incomplete).visibility)
    }
}
