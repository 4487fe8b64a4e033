package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.wine
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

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
        store.removeWish(alice, 3)
    }

    @Test
    fun `J17 a wine is added to my wish list from its sheet, then removed`() {
        val sheet = start(WineSheetActiviy::class.java, Intent().putExtra("wine", wine(3)))
        val wishes = sheet.findViewById<ImageView>(R.id.wine_sheet_wishes)

        click(wishes)
        waitUntil("the wish added") { store.inWishes(alice, 3) && wishes.isClickable }

        click(wishes)
        waitUntil("the wish removed") { !store.inWishes(alice, 3) && wishes.isClickable }
        assertTrue(store.wishes(alice).none { it == 3 })
    }
}
