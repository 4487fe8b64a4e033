package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.swipe
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.undo
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J14MyCellarTest : WineScreensTest() {

    private val alice = 1

    @Before
    fun setUp() {
        store.setCellar(alice, 1, 3)
        store.setCellar(alice, 4, 6)
    }

    @Test
    fun `J14 my cellar is shown, a wine opened, one swiped away and undone`() {
        val cellar = store.cellar(alice)
        val main = start(MainActivity::class.java)
        main.findViewById<ViewPager>(R.id.discoverViewPager).currentItem = 1
        val list = main.findViewById<RecyclerView>(R.id.list_cellar_recycler)
        waitUntil("my cellar") { list.childCount == cellar.size }
        assertEquals(cellar.map { it.value.toString() },
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_cellar_quantity).text.toString() })

        click(list.getChildAt(0))
        val sheet = nextStarted(main)!!
        assertEquals(WineSheetActiviy::class.java.name, sheet.component!!.className)
        assertEquals(cellar[0].key, sheet.getParcelableExtra<WineModel>("wine").id)

        swipe(list, 0)
        assertEquals(cellar.size - 1, list.adapter!!.itemCount)
        undo(main)
        assertEquals(cellar.size, list.adapter!!.itemCount)
        assertEquals(cellar.size, store.cellar(alice).size)
    }
}
