/*
 * Opens a friend's card from the friends tab and checks what it shows and where it leads. The
 * friend is seeded with a rank and three profiles, and the card is built from the intent the list
 * row started. Its buttons are then clicked in turn. Wishes and tastings each start a screen for
 * the friend's id, read off the shadow's queue of started intents in click order. Unfriending
 * closes the card and removes the friendship from the store.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.discover.listWishes.ListWishesActivity
import garrerix.oenoneo.myoneo.presentation.features.friends.card.FriendsCardActivity
import garrerix.oenoneo.myoneo.presentation.features.tasting.TastingActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J36: a friend's card with the profile charts, the friend's wishes and tastings, then unfriending. */
@RunWith(RobolectricTestRunner::class)
class J36FriendCardTest : SocialTest() {

    @Test
    fun j36_cardShowsChartsOpensWishesAndTastingsThenUnfriends() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Visitor")
        val friend = SocialScreens.newUser("Pal")
        // Rank 2 is what the card's rank line must end with.
        friend.rank = 2
        // Three profiles give a pager of three pages, so the third dot is shown.
        store.addProfile(friend.id, 70, 40, 75, 55)
        store.addProfile(friend.id, 35, 80, 10, 25)
        store.addProfile(friend.id, 65, 45, 60, 40)
        SocialScreens.befriend(me, friend)
        SocialScreens.signIn(me)

        val main = SocialScreens.openTab(R.id.menu_friends, FriendsFragment::class.java)
        val list = main.findViewById<RecyclerView>(R.id.friends_recycler)
        waitUntil { rowsOf(list) == listOf("#validated", "Pal") }
        SocialScreens.row(list, 1).performClick()
        // The row click only starts an intent; the card is built from that intent so it gets the
        // friend's extras.
        val card = Robolectric.buildActivity(FriendsCardActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()

        assertEquals(APTextManager.stringForKey("profil_rank") + " 2", card.findViewById<TextView>(R.id.friend_card_rank).text.toString())
        assertTrue(card.findViewById<TextView>(R.id.friend_card_since).text.contains("Pal"))
        // The page count matches the three profiles added above.
        assertEquals(3, card.findViewById<ViewPager>(R.id.friend_card_pager).adapter!!.count)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.friend_card_puce_3).visibility)

        card.findViewById<View>(R.id.friend_card_envy).performClick()
        val wishes = shadowOf(card).nextStartedActivity
        assertEquals(ListWishesActivity::class.java.name, wishes.component!!.className)
        // Both screens get the friend's id under "idUser"; 0 is the default when the extra is
        // missing.
        assertEquals(friend.id, wishes.getIntExtra("idUser", 0))
        card.findViewById<View>(R.id.friend_card_history).performClick()
        val tastings = shadowOf(card).nextStartedActivity
        assertEquals(TastingActivity::class.java.name, tastings.component!!.className)
        assertEquals(friend.id, tastings.getIntExtra("idUser", 0))

        card.findViewById<View>(R.id.friend_card_unfriend).performClick()
        // The card finishes once the unfriend call has answered.
        waitUntil { card.isFinishing }
        assertFalse(store.areFriends(me.id, friend.id))
        // Unfriending again fails: the caller hears of it.
        assertNotNull(SocialScreens.errorOf(SocialScreens.app.friendsRepository.deleteFriend(friend.id)))
    }
}
