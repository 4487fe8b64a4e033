/*
 * Checks the cellar toggle on a wine sheet. With wine 5 out of user 1's cellar, a tap opens the
 * bottle dialog, where the count is set and validated. A second tap then takes the wine out.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.wine
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.widget.popinAddBottleCellar.DialogAddBottleCellar
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J18CellarFromSheetTest : WineScreensTest() {

    private val alice = 1

    @Before
    fun setUp() {
        // Wine 5 starts outside the cellar, so the first tap goes through the add dialog.
        store.removeFromCellar(alice, 5)
    }

    @Test
    fun `J18 a wine goes into my cellar with 3 bottles from its sheet, then out`() {
        val sheet = start(WineSheetActiviy::class.java, Intent().putExtra("wine", wine(5)))
        val cellar = sheet.findViewById<ImageView>(R.id.wine_sheet_cellar)

        click(cellar)
        val dialog = sheet.supportFragmentManager.findFragmentByTag("dialog") as DialogAddBottleCellar
        val input = dialog.view!!.findViewById<EditText>(R.id.bottle_input)
        input.setText("2")
        // The field is typed to 2 and plus steps it to 3, the count validated next.
        click(dialog.view!!.findViewById(R.id.bottle_add))
        assertEquals("3", input.text.toString())
        click(dialog.view!!.findViewById(R.id.bottle_validate))
        waitUntil("the bottles in the cellar") { store.bottles(alice, 5) == 3 && cellar.isClickable }

        click(cellar)
        // bottles returns null, not 0, once the wine has left the cellar.
        waitUntil("the wine out of the cellar") { store.bottles(alice, 5) == null && cellar.isClickable }
        assertNull(store.bottles(alice, 5))
    }
}
