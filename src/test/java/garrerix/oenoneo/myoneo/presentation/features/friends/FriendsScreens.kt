package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.model.HeaderFriends
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.testing.SocialScreens.waitUntil

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView

import org.robolectric.Robolectric

/** The main screen opened on its Friends tab. */
fun openFriendsTab(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).selectedItemId = R.id.menu_friends
    waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is FriendsFragment }
    return main
}

/** The rows of the friends list: headers as "#type", users by name. */
fun rowsOf(list: RecyclerView): List<String> {
    val items = list.adapter?.let { adapter ->
        val field = FriendsRecyclerAdapter::class.java.getDeclaredField("items").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") (field.get(adapter) as List<Any>)
    } ?: emptyList()
    return items.map { if (it is HeaderFriends) "#" + it.title else (it as UserModel).pseudo }
}
