/*
 * Checks the wine sheet of wine 1. Once the wine loads, its title, subtitle and region fill the
 * collapsing header, and its stores become rows in the store layout. A second test serves the wine
 * with feelings, my_feelings and stores set to JSON null. It expects the sheet to load anyway,
 * with no store rows.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.wine
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.AppRoutes
import garrerix.oenoneo.stubs.Answer
import garrerix.oenoneo.stubs.Route

import android.content.Intent
import android.support.design.widget.SubtitleCollapsingToolbarLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.JsonNull

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J16WineSheetTest : WineScreensTest() {

    @Test
    fun `J16 a wine's sheet shows its details`() {
        val sheet = start(WineSheetActiviy::class.java, Intent().putExtra("wine", wine(1)))
        val header = sheet.findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar)
        // The header title stays null until the wine has loaded, so it marks the sheet as filled.
        waitUntil("the sheet") { header.title != null }

        assertEquals("Domaine des Trois Chênes", header.title)
        // The two spaces before the year are part of the expected text.
        assertEquals("Saint-Émilion, Cuvée Tradition,  2015", header.subtitle)
        assertEquals("Bordeaux, France", sheet.findViewById<TextView>(R.id.wine_sheet_country).text.toString())
        // its two stores, each a row with its name and price
        val stores = sheet.findViewById<LinearLayout>(R.id.wine_sheet_store_layout)
        assertEquals(listOf("Le Bon Gustave", "La Cave des Quais"),
                (0 until stores.childCount).map { stores.getChildAt(it).findViewById<TextView>(R.id.store_name).text.toString() })
        assertEquals("24,90 €", stores.getChildAt(1).findViewById<TextView>(R.id.store_price).text.toString())
    }

    @Test
    fun `J16 a wine sent with null feelings and stores shows without them`() {
        val json = AppRoutes.wineJson(store, StandIns.servers.httpUrl(), store.wine(1), store.userByLogin("alice@example.com"))
        // Builds the wine JSON the stub server normally answers for wine 1 and user alice, then
        // sets three arrays to JSON null.
        listOf("feelings", "my_feelings", "stores").forEach { json.add(it, JsonNull.INSTANCE) }
        // Overrides the GET /wines answer for this test only.
        StandIns.route("GET", "/wines", Route { Answer.ok(json.toString()) })
        try {
            val sheet = start(WineSheetActiviy::class.java, Intent().putExtra("wine", wine(1)))
            val header = sheet.findViewById<SubtitleCollapsingToolbarLayout>(R.id.wine_sheet_collapsing_toolbar)
            waitUntil("the sheet") { header.title != null }
            assertEquals("Domaine des Trois Chênes", header.title)
            assertEquals(0, sheet.findViewById<LinearLayout>(R.id.wine_sheet_store_layout).childCount)
        } finally {
            // Registering the default routes again restores the usual /wines answer even when an
            // assertion fails, so later tests get the normal wine.
            AppRoutes.register(StandIns.servers.http, store)
        }
    }
}
