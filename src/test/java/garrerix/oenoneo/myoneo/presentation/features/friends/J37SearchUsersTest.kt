/*
 * Exercises the user search screen. The first test seeds three users whose names share a unique
 * tag and types the tag into the search field. It then works the row buttons one by one: add sends
 * a request, accept makes a friend and hides the accept button, refuse removes the invitation. A
 * query matching no one shows the empty layout. The second test calls the presenter directly to
 * start two searches back to back, and expects only the later one's results on screen.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends.FriendsSearchActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * J37: search users by name, send a friend request the other user then has, accept and refuse
 * invitations from the results; a search without result shows the empty state.
 */
@RunWith(RobolectricTestRunner::class)
class J37SearchUsersTest : SocialTest() {

    @Test
    fun j37_searchRequestAcceptRefuseAndNoResult() {
        val store = SocialScreens.store
        // nanoTime makes the tag unique, so the query matches only the users made in this test,
        // whatever else the store holds.
        val tag = "q" + System.nanoTime()
        val me = SocialScreens.newUser("Seeker")
        val stranger = SocialScreens.newUser("$tag Ann")
        val inviter = SocialScreens.newUser("$tag Ben")
        val pest = SocialScreens.newUser("$tag Cid")
        store.invite(inviter.id, me.id)
        store.invite(pest.id, me.id)
        SocialScreens.signIn(me)

        val screen = Robolectric.buildActivity(FriendsSearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.search_friends_recycler)
        screen.findViewById<EditText>(R.id.search_term).setText(tag)
        // The three tagged users come back, and not "Seeker".
        waitUntil { list.adapter?.itemCount == 3 }
        fun name(position: Int) = SocialScreens.row(list, position).findViewById<TextView>(R.id.item_friends_search_name).text.toString()
        assertEquals(listOf("$tag Ann", "$tag Ben", "$tag Cid"), (0..2).map { name(it) })

        // Row 0 is Ann, who has no invitation with Seeker, so its add button sends a new request.
        SocialScreens.row(list, 0).findViewById<View>(R.id.item_friends_search_add).performClick()
        waitUntil { store.invitations(stranger.id, true).any { it.fromId == me.id } }

        SocialScreens.row(list, 1).findViewById<View>(R.id.item_friends_search_accept).performClick()
        // The accept button going away shows the row was redrawn after the answer, not only that
        // the store changed.
        waitUntil { store.areFriends(me.id, inviter.id) && SocialScreens.row(list, 1).findViewById<View>(R.id.item_friends_search_accept).visibility == View.GONE }

        SocialScreens.row(list, 2).findViewById<View>(R.id.item_friends_search_refuse).performClick()
        // After the refusal there is no invitation left between the two users, and no friendship
        // either.
        waitUntil { store.invitationBetween(me.id, pest.id) == null }
        assertTrue(!store.areFriends(me.id, pest.id))

        screen.findViewById<EditText>(R.id.search_term).setText("nobody $tag")
        waitUntil { screen.findViewById<View>(R.id.layout_no_result).visibility == View.VISIBLE }
        // The list itself is hidden while the empty layout shows.
        assertEquals(View.GONE, list.visibility)

        // A user who has left: a friend request to them and their card both fail, and the caller hears of it.
        store.deleteUser(stranger.id)
        assertNotNull(SocialScreens.errorOf(SocialScreens.app.friendsRepository.sendRequestFriend(stranger.id)))
        assertNotNull(SocialScreens.errorOf(SocialScreens.app.friendsRepository.getUserList(stranger.id)))
    }

    @Test
    fun j37_aNewQueryReplacesThePendingOne() {
        val tag = "p" + System.nanoTime()
        val me = SocialScreens.newUser("Asker")
        SocialScreens.newUser("$tag Old")
        SocialScreens.newUser("$tag New")
        SocialScreens.signIn(me)
        val screen = Robolectric.buildActivity(FriendsSearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.search_friends_recycler)
        // Reads the names in adapter order; with no adapter yet the count is 0 and the list is
        // empty.
        fun names() = (0 until (list.adapter?.itemCount ?: 0)).map { SocialScreens.row(list, it).findViewById<TextView>(R.id.item_friends_search_name).text.toString() }

        // the second query starts as the typing pause would start it, before the first one answers
        screen.mPresenter.newSearch(true)
        screen.mPresenter.searchUser("$tag Old")
        screen.mPresenter.newSearch(true)
        screen.mPresenter.searchUser("$tag New")
        waitUntil { "$tag New" in names() }
        // Only the later query's user is shown: the answer to the first, replaced query never
        // reaches the list.
        assertEquals(listOf("$tag New"), names())
    }
}
