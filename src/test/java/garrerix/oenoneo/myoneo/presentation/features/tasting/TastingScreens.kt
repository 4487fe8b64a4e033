package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialScreens.waitUntil
import garrerix.oenoneo.stubs.Store

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import org.robolectric.Robolectric

/** The main screen opened on its Savor tab. */
fun openSavorTab(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).selectedItemId = R.id.menu_savor
    waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is TastingFragment }
    return main
}

/** A tasting of the user, dated so that the list order is known (most recent first). */
fun tasted(user: Store.User, wineId: Int, on: String, rating: Int = -1, comment: String = "", feelings: List<Int> = emptyList()): Store.Tasting {
    val t = SocialScreens.store.rate(user.id, wineId, rating, comment, feelings)
    t.tastedOn = on
    return t
}

/** The domain shown by each row of a tastings list. */
fun domainsOf(list: RecyclerView): List<String> =
        (0 until (list.adapter?.itemCount ?: 0)).map { SocialScreens.row(list, it).findViewById<TextView>(R.id.item_savor_domaine).text.toString() }
