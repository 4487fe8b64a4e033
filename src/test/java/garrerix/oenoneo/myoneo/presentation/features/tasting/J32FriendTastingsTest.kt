/*
 * Opens a friend's tasting history, rather than the signed-in user's own, by passing the friend's
 * id to TastingActivity. It checks both the list and the read-only sheet that a row leads to. The
 * two seeded tastings fix the row order, while the title and the hidden share action mark the
 * friend view. The sheet built from the row's intent has its score and comment disabled, yet still
 * shows the friend's rating.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.WineSheetTastingActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J32: a friend's tasting history, and one of the friend's tastings opened read-only. */
@RunWith(RobolectricTestRunner::class)
class J32FriendTastingsTest : SocialTest() {

    @Test
    fun j32_friendsTastingsListedOneOpenedReadOnly() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Curious")
        val friend = SocialScreens.newUser("Expert")
        SocialScreens.befriend(me, friend)
        // Wine 2 is tasted later than wine 4, so it is expected in row 0, carrying rating 5.
        tasted(friend, 2, "2026-09-14", 5, "Superbe fraîcheur.", listOf(5, 7))
        tasted(friend, 4, "2026-08-01", 3)
        SocialScreens.signIn(me)

        val history = Robolectric.buildActivity(TastingActivity::class.java,
                Intent(SocialScreens.app, TastingActivity::class.java).putExtra("idUser", friend.id)).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.fragment_savor_recycler)
        waitUntil { list.adapter?.itemCount == 2 }
        assertEquals(listOf(store.wine(2).domain, store.wine(4).domain), domainsOf(list))
        assertEquals(APTextManager.stringForKey("friend_history"), history.title.toString())
        // The share action is hidden on rows that belong to a friend.
        assertEquals(View.GONE, SocialScreens.row(list, 0).findViewById<View>(R.id.item_savor_action_share).visibility)

        SocialScreens.row(list, 0).performClick()
        val opened = shadowOf(history).nextStartedActivityForResult.intent
        // The default of true makes this fail if the extra is missing, so the intent must
        // explicitly mark the sheet as not editable.
        assertFalse(opened.getBooleanExtra("canEdit", true))
        val sheet = Robolectric.buildActivity(WineSheetTastingActivity::class.java, opened).setup().get()
        assertFalse(sheet.findViewById<View>(R.id.wine_score_bar).isEnabled)
        assertFalse(sheet.findViewById<View>(R.id.wine_comment).isEnabled)
        assertEquals("5", sheet.findViewById<TextView>(R.id.mark).text.toString())
        // The score label switches to the friend's wording when the sheet shows someone else's
        // rating.
        assertEquals(APTextManager.stringForKey("friends_score"), sheet.findViewById<TextView>(R.id.wine_score_label).text.toString())
    }
}
