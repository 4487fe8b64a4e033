/*
 * Checks the wish toggle on a wine sheet. A tap adds wine 3 to user 1's wishes, a removal the
 * server refuses keeps it there, and a further tap removes it. Each wait also requires the icon to
 * be clickable again before the next tap.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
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
import android.widget.ImageView

import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J17WishFromSheetTest : WineScreensTest() {

    private val alice = 1

    @Before
    fun setUp() {
        // Wine 3 starts outside user 1's wishes, so the first tap is an add.
        store.removeWish(alice, 3)
    }

    @Test
    fun `J17 a wine is added to my wish list from its sheet, then removed`() {
        val sheet = start(WineSheetActiviy::class.java, Intent().putExtra("wine", wine(3)))
        val wishes = sheet.findViewById<ImageView>(R.id.wine_sheet_wishes)

        click(wishes)
        waitUntil("the wish added") { store.inWishes(alice, 3) && wishes.isClickable }

        // A removal the server refuses leaves the wine in my wishes, so the next tap removes it.
        StandIns.route("DELETE", "/wishes", Route { Answer.ok("""{"success":false}""") })
        try {
            click(wishes)
            waitUntil("the refusal") { wishes.isClickable }
        } finally {
            AppRoutes.register(StandIns.servers.http, store)
        }

        click(wishes)
        waitUntil("the wish removed") { !store.inWishes(alice, 3) && wishes.isClickable }
        assertTrue(store.wishes(alice).none { it == 3 })
    }
}
