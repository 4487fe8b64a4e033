/*
 * Checks the bottle-count dialog opened from a cellar row's quantity. Minus and plus step the
 * field, and an emptied field steps from the last count it held. Validating sends the count to the
 * store and rebinds the row. Validating an empty field leaves the stored count as it was.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.widget.popinAddBottleCellar.DialogAddBottleCellar
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J15BottleCountTest : WineScreensTest() {

    private val alice = 1

    @Before
    fun setUp() {
        // User 1 holds 3 bottles of wine 1.
        store.setCellar(alice, 1, 3)
    }

    @Test
    fun `J15 a cellar wine's bottle count is changed in the dialog`() {
        val main = start(MainActivity::class.java)
        main.findViewById<ViewPager>(R.id.discoverViewPager).currentItem = 1
        val list = main.findViewById<RecyclerView>(R.id.list_cellar_recycler)
        waitUntil("my cellar") { list.childCount == store.cellar(alice).size }
        // The row index is wine 1's position among the store's cellar entries, which requires the
        // rows to follow store order.
        val quantity = list.getChildAt(store.cellar(alice).indexOfFirst { it.key == 1 }).findViewById<TextView>(R.id.item_cellar_quantity)
        assertEquals("3", quantity.text.toString())

        click(quantity)
        val dialog = main.supportFragmentManager.findFragmentByTag("dialog") as DialogAddBottleCellar
        val input = dialog.view!!.findViewById<EditText>(R.id.bottle_input)
        assertEquals("3", input.text.toString())
        click(dialog.view!!.findViewById(R.id.bottle_minus))
        assertEquals("2", input.text.toString())
        // an emptied field steps from the last count
        input.setText("")
        // Minus had left 2; with the field cleared, plus steps from that 2 to 3, not from 0.
        click(dialog.view!!.findViewById(R.id.bottle_add))
        assertEquals("3", input.text.toString())
        input.setText("")
        // Cleared again at 3, so minus gives 2.
        click(dialog.view!!.findViewById(R.id.bottle_minus))
        assertEquals("2", input.text.toString())
        click(dialog.view!!.findViewById(R.id.bottle_validate))

        // Validating with 2 sends the new count; the store reads 2 for wine 1 once the call has
        // landed.
        waitUntil("the new count sent") { store.bottles(alice, 1) == 2 }
        // the row is bound again with the new count
        val row = store.cellar(alice).indexOfFirst { it.key == 1 }
        waitUntil("the new count shown") {
            list.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<TextView>(R.id.item_cellar_quantity)?.text.toString() == "2"
        }

        // validated with the field emptied: the count stays
        click(list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.item_cellar_quantity))
        val again = main.supportFragmentManager.findFragmentByTag("dialog") as DialogAddBottleCellar
        again.view!!.findViewById<EditText>(R.id.bottle_input).setText("")
        click(again.view!!.findViewById(R.id.bottle_validate))
        // The dialog closes with the field empty, and the stored count stays 2 rather than
        // dropping to 0.
        waitUntil("the dialog closed") { main.supportFragmentManager.findFragmentByTag("dialog") == null }
        assertEquals(2, store.bottles(alice, 1))
    }
}
