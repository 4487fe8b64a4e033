/*
 * Turns the friends list into plain strings, so a test can compare the whole list with one list
 * literal.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.presentation.model.HeaderFriends
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import android.support.v7.widget.RecyclerView

/** The rows of the friends list: headers as "#type", users by name. */
fun rowsOf(list: RecyclerView): List<String> {
    // The adapter keeps its items in a private field, which is read here by reflection; a list
    // with no adapter yet gives an empty list.
    val items = list.adapter?.let { adapter ->
        val field = FriendsRecyclerAdapter::class.java.getDeclaredField("items").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") (field.get(adapter) as List<Any>)
    } ?: emptyList()
    // Anything that is not a header is cast to UserModel, so any other item type throws.
    return items.map { if (it is HeaderFriends) "#" + it.title else (it as UserModel).pseudo }
}
