/*
 * Drives the friends tab through invitations. The store is seeded with one friend and two
 * invitations to the signed-in user, and the list is read through rowsOf. One invitation is
 * refused and one accepted from its row buttons, then the store and the friends repository are
 * checked for the effect. Each step waits for the list to settle before the next click, since the
 * rows move as answers come in.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.support.v7.widget.RecyclerView
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J35: my friends and the invitations I received: one accepted, one refused, the list updated. */
@RunWith(RobolectricTestRunner::class)
class J35FriendsAndInvitationsTest : SocialTest() {

    @Test
    fun j35_acceptOneInvitationRefuseAnother() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Host")
        val friend = SocialScreens.newUser("Old")
        val accepted = SocialScreens.newUser("Welcome")
        val refused = SocialScreens.newUser("Unwanted")
        SocialScreens.befriend(me, friend)
        val acceptedInvitation = store.invite(accepted.id, me.id)
        val refusedInvitation = store.invite(refused.id, me.id)
        SocialScreens.signIn(me)

        val main = SocialScreens.openTab(R.id.menu_friends, FriendsFragment::class.java)
        val list = main.findViewById<RecyclerView>(R.id.friends_recycler)
        // Two headers, two invitations and one friend make five rows.
        waitUntil { rowsOf(list).size == 5 }
        assertEquals(listOf("#invitations", "Welcome", "Unwanted", "#validated", "Old"), rowsOf(list))

        // Position 2 is "Unwanted": position 0 is the invitations header and 1 is "Welcome".
        SocialScreens.row(list, 2).findViewById<View>(R.id.item_friend_button_refuse).performClick()
        waitUntil { !rowsOf(list).contains("Unwanted") }
        assertFalse(store.areFriends(me.id, refused.id))

        SocialScreens.row(list, 1).findViewById<View>(R.id.item_friend_button_accept).performClick()
        // With no invitation left the invitations header goes, and "Welcome" joins the validated
        // rows after "Old".
        waitUntil { rowsOf(list) == listOf("#validated", "Old", "Welcome") }
        assertTrue(store.areFriends(me.id, accepted.id))

        // Answered invitations are gone: answering one again fails, and the caller hears of it.
        val friends = SocialScreens.app.friendsRepository
        // The ids kept from the seeding still point to the invitations answered above.
        assertNotNull(SocialScreens.errorOf(friends.acceptRequest(acceptedInvitation.id)))
        assertNotNull(SocialScreens.errorOf(friends.declineRequest(refusedInvitation.id)))
    }
}
