package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.stubs.Store

import android.support.v7.widget.RecyclerView
import android.widget.TextView

/** A tasting of the user, dated so that the list order is known (most recent first). */
fun tasted(user: Store.User, wineId: Int, on: String, rating: Int = -1, comment: String = "", feelings: List<Int> = emptyList()): Store.Tasting {
    val t = SocialScreens.store.rate(user.id, wineId, rating, comment, feelings)
    t.tastedOn = on
    return t
}

/** The domain shown by each row of a tastings list. */
fun domainsOf(list: RecyclerView): List<String> =
        (0 until (list.adapter?.itemCount ?: 0)).map { SocialScreens.row(list, it).findViewById<TextView>(R.id.item_savor_domaine).text.toString() }
