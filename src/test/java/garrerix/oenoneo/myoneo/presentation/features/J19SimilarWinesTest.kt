/*
 * Checks the similar-wines path. Once loaded, the sheet of wine 1 shows its similar-wines button.
 * Tapping it starts SearchResultActivity with wine 1 in the excluded list. That screen must list
 * the wines the store's style search returns, in the same order and without wine 1.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.rowTexts
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.wine
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J19SimilarWinesTest : WineScreensTest() {

    @Test
    fun `J19 the similar wines of a wine are listed`() {
        val sheet = start(WineSheetActiviy::class.java, Intent().putExtra("wine", wine(1)))
        val similar = sheet.findViewById<Button>(R.id.wine_sheet_similar_wine)
        waitUntil("the similar-wines button") { similar.visibility == View.VISIBLE }

        click(similar)
        val search = nextStarted(sheet)!!
        assertEquals(SearchResultActivity::class.java.name, search.component!!.className)
        // The excluded extra is a serializable list holding only the sheet's own wine id.
        assertEquals(arrayListOf(1), search.getSerializableExtra("excluded"))

        val results = start(SearchResultActivity::class.java, search)
        val list = results.findViewById<RecyclerView>(R.id.search_result_list)
        waitUntil("the similar wines") { list.childCount > 0 }
        // the wines within the style tolerance of wine 1 (70, 40, 75, 55), itself left out
        val expected = store.searchByStyle(70, 40, 75, 55, false, listOf(1)).map { it.domain }
        val shown = rowTexts(list, R.id.item_cellar_domain).map { it.substringBefore(",") }
        assertTrue(expected.isNotEmpty())
        // Only as many results as there are shown rows are compared, since the list may hold more
        // than are laid out. For example, 10 matches with 6 rows shown compares the first 6.
        assertEquals(expected.take(shown.size), shown)
        // Names wine 1's domain directly, to check that the exclusion reached the screen.
        assertFalse(shown.contains("Domaine des Trois Chênes"))
    }
}
