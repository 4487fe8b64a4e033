/*
 * Checks that a friend's wish list opens read-only. From the friend's card, the envy button starts
 * ListWishesActivity. That activity, started with the same intent, must list the friend's wishes
 * in store order and carry no swipe helper.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.app
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.await
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.rowTexts
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.discover.listWishes.ListWishesActivity
import garrerix.oenoneo.myoneo.presentation.features.friends.card.FriendsCardActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.content.Intent
import android.support.v7.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J13FriendWishesTest : WineScreensTest() {

    @Test
    fun `J13 a friend's wish list is shown, read-only`() {
        // Bob is picked by pseudo from user 1's friends, awaited from the repository, so the card
        // receives his UserModel as a parcelled extra.
        val bob = await(app.friendsRepository.getFriends(1)).first { it.pseudo == "Bob" }
        val card = start(FriendsCardActivity::class.java, Intent().putExtra("user", bob))
        click(card.findViewById(R.id.friend_card_envy))
        val opened = nextStarted(card)!!
        assertEquals(ListWishesActivity::class.java.name, opened.component!!.className)

        val wishes = start(ListWishesActivity::class.java, opened)
        val list = wishes.findViewById<RecyclerView>(R.id.list_wishes_recycler)
        val bobs = store.wishes(bob.id).map { store.wine(it).domain }
        waitUntil("Bob's wishes") { list.childCount == bobs.size }
        // Rows show the domain, a comma, then more text. Only the part before the first comma is
        // compared: "Domaine A, 2015" gives "Domaine A".
        assertEquals(bobs, rowTexts(list, R.id.item_cellar_domain).map { it.substringBefore(",") })
        // read-only: no swipe to delete
        assertEquals(0, list.itemDecorationCount)
    }
}
