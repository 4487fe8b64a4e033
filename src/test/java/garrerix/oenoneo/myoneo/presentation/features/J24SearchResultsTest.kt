package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.wine
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.content.Intent
import android.support.v7.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J24SearchResultsTest : WineScreensTest() {

    @Test
    fun `J24 results of a label, a style and stores each open a wine sheet`() {
        // The casts to Int? make Kotlin pick putExtra's Serializable overload instead of the Int
        // one, so the values travel as boxed extras.
        val style = Intent().putExtra("power", 70 as Int?).putExtra("vivacity", 40 as Int?)
                .putExtra("tannins", 75 as Int?).putExtra("evolution", 55 as Int?)
        // Each entry pairs the opening intent with the id expected on the sheet. For style and
        // stores that id is the first wine of the store's search with the same arguments, so the
        // list's first row must follow the store's order.
        val kinds = mapOf(
                "label" to Pair(Intent().putExtra("extra_wines", WinePagingModel(listOf(wine(7)), false)), 7),
                "style" to Pair(style, store.searchByStyle(70, 40, 75, 55, false, listOf()).first().id),
                "stores" to Pair(Intent().putExtra("extra_stores_id", intArrayOf(1)), store.searchByStores(listOf(1), false).first().id))

        for ((kind, opening) in kinds) {
            val results = start(SearchResultActivity::class.java, opening.first)
            val list = results.findViewById<RecyclerView>(R.id.search_result_list)
            // childCount counts the rows laid out, so this waits for the first bound row, not for
            // the whole result.
            waitUntil("the $kind results") { list.childCount > 0 }

            click(list.getChildAt(0))
            val sheet = nextStarted(results)!!
            // The kind is passed as the assertion message so that a failure names which opening
            // broke.
            assertEquals(kind, WineSheetActiviy::class.java.name, sheet.component!!.className)
            assertEquals(kind, opening.second, sheet.getParcelableExtra<WineModel>("wine").id)
        }
    }
}
