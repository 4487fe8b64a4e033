/*
 * Follows one tasting from the sharer's Savor list, through the friend picker, to the store and
 * the receiver's list. The share button's intent carries the wine id into SelectFriendsActivity.
 * Two of three friends are picked by name, and sending confirms with a dialog. The store must then
 * hold a pending share from the sharer for exactly the two chosen friends, and the first friend's
 * tasted list shows the sharer on that wine. Finally the share repository is called directly, to
 * check that an unknown wine id and a failing friends route both come back as errors.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.friends.selected.SelectFriendsActivity
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.AppRoutes
import garrerix.oenoneo.stubs.Answer
import garrerix.oenoneo.stubs.Route

import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J30: a tasting shared with two chosen friends, who then have it as a shared wine. */
@RunWith(RobolectricTestRunner::class)
class J30ShareTastingTest : SocialTest() {

    @Test
    fun j30_shareWithTwoChosenFriends() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Sharer")
        val first = SocialScreens.newUser("First")
        val second = SocialScreens.newUser("Second")
        val third = SocialScreens.newUser("Third")
        listOf(first, second, third).forEach { SocialScreens.befriend(me, it) }
        // One tasting, of wine 3, gives a one-row list, so row 0 is this wine.
        tasted(me, 3, "2026-11-02", 4)
        SocialScreens.signIn(me)
        val main = SocialScreens.openTab(R.id.menu_savor, TastingFragment::class.java)
        val list = main.findViewById<RecyclerView>(R.id.fragment_savor_recycler)
        waitUntil { list.adapter?.itemCount == 1 }

        SocialScreens.row(list, 0).findViewById<View>(R.id.item_savor_action_share).performClick()
        // The click only records the started activity; the picker is then built by hand from that
        // intent, so its extras are all the picker receives.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(3, intent.getIntExtra("wineId", -1))
        val select = Robolectric.buildActivity(SelectFriendsActivity::class.java, intent).setup().get()
        val friends = select.findViewById<RecyclerView>(R.id.friends_select_recycler)
        waitUntil { friends.adapter?.itemCount == 3 }
        // Row order in the picker is not relied on: names are read first and rows are clicked by
        // the index of each name, leaving the third friend unselected.
        val names = (0..2).map { SocialScreens.row(friends, it).findViewById<TextView>(R.id.item_friends_select_name).text.toString() }
        SocialScreens.row(friends, names.indexOf("First")).performClick()
        SocialScreens.row(friends, names.indexOf("Second")).performClick()
        assertEquals(View.VISIBLE, select.findViewById<View>(R.id.friends_select_action).visibility)
        select.findViewById<View>(R.id.friends_select_action).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals(APTextManager.stringForKey("share_ok"),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // With the dialog already showing, the loader being gone shows that the send call has
        // completed.
        assertEquals(View.GONE, select.findViewById<View>(R.id.loader).visibility)

        assertEquals(listOf(me.id), store.pendingShares(first.id).map { it.fromId })
        assertEquals(listOf(me.id), store.pendingShares(second.id).map { it.fromId })
        assertTrue(store.pendingShares(third.id).isEmpty())
        // The first friend's own list has the wine, shared by me.
        SocialScreens.signIn(first)
        var page: WinePagingModel? = null
        // Signed in as the first friend, page 1 is fetched through the app's own repository; the
        // error handler rethrows instead of ignoring a failure.
        SocialScreens.app.tastingRepository.getTastedWine(1, null)!!.subscribe({ page = it }, { throw it })
        waitUntil { page != null }
        assertEquals("Sharer", page!!.wines.single { it.id == 3 }.sharer!!.pseudo)

        // Failed calls reach the caller: sharing an unknown wine, and the friends list when the server fails.
        val shares = SocialScreens.app.shareRepository
        assertNotNull(SocialScreens.errorOf(shares.share(-1, listOf(me.id))))
        // This override replaces the friends handler until the finally block registers the app's
        // routes again on the same server, even when the assertion fails.
        StandIns.route("GET", "/friends/validated", Route { Answer.error(500, 500, "Server error", "error") })
        try {
            assertNotNull(SocialScreens.errorOf(shares.getFriendsForShare()))
        } finally {
            AppRoutes.register(StandIns.servers.http, store)
        }
    }
}
