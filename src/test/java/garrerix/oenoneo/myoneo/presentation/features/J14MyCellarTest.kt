/*
 * Robolectric tests of the signed-in user's cellar, shown on page 1 of the discover ViewPager in
 * MainActivity. Each test seeds bottle counts per wine in the shared store, switches the pager to
 * that page and waits for one row per cellar entry. The tests then check quantities, the opened
 * sheet and swipe with undo. They also check that a stop and restart keeps the fragment's observer
 * count and a single swipe helper. The cellar is read as entries whose key is the wine id and
 * whose value is the bottle count.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.app
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.swipe
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.undo
import garrerix.oenoneo.myoneo.presentation.features.discover.myCellar.MyCellarFragment
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens

import android.arch.lifecycle.LifecycleRegistry
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J14MyCellarTest : WineScreensTest() {

    private val alice = 1

    @Before
    fun setUp() {
        // setCellar(user, wine, bottles): user 1 keeps 3 bottles of wine 1 and 6 of wine 4.
        store.setCellar(alice, 1, 3)
        store.setCellar(alice, 4, 6)
    }

    @Test
    fun `J14 my cellar is shown, a wine opened, one swiped away and undone`() {
        val cellar = store.cellar(alice)
        val main = start(MainActivity::class.java)
        // The cellar list sits on page 1 of the discover pager; the wait below relies on switching
        // to it.
        main.findViewById<ViewPager>(R.id.discoverViewPager).currentItem = 1
        val list = main.findViewById<RecyclerView>(R.id.list_cellar_recycler)
        waitUntil("my cellar") { list.childCount == cellar.size }
        // Each row's quantity text is its entry's bottle count as a string, in store order; for
        // wine 1 that is "3".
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
        // Undo must also leave the store's cellar at its full size.
        assertEquals(cellar.size, store.cellar(alice).size)
    }

    /** A new user with wines 1 and 4 in the cellar, signed in. */
    private fun keeper() = SocialScreens.newUser("Keeper").also { me ->
        store.setCellar(me.id, 1, 2)
        store.setCellar(me.id, 4, 5)
        SocialScreens.signIn(me)
    }

    @Test
    fun `J14 coming back to my cellar keeps one loader and one swipe helper`() {
        keeper()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        main.get().findViewById<ViewPager>(R.id.discoverViewPager).currentItem = 1
        val list = main.get().findViewById<RecyclerView>(R.id.list_cellar_recycler)
        waitUntil("my cellar") { list.childCount == 2 }
        // The fragment may sit in the activity's manager or one level down in a child manager.
        // Both are searched, and exactly one MyCellarFragment must be found.
        val cellar = main.get().supportFragmentManager.fragments.filterNotNull().flatMap { it.childFragmentManager.fragments + it }
                .filterIsInstance<MyCellarFragment>().single()
        // Observer count before the restart. An observer added on each start would make it grow
        // and fail the comparison below.
        val observers = (cellar.lifecycle as LifecycleRegistry).observerCount

        main.pause().stop().restart().resume()
        waitUntil("my cellar again") { list.childCount == 2 }
        assertEquals(observers, (cellar.lifecycle as LifecycleRegistry).observerCount)
        assertEquals(1, (0 until list.itemDecorationCount).count { list.getItemDecorationAt(it) is ItemTouchHelper })
    }

    @Test
    fun `J14 two wines swiped away one after the other both go`() {
        val me = keeper()
        val main = start(MainActivity::class.java)
        main.findViewById<ViewPager>(R.id.discoverViewPager).currentItem = 1
        val list = main.findViewById<RecyclerView>(R.id.list_cellar_recycler)
        waitUntil("my cellar") { list.childCount == 2 }
        swipe(list, 0)
        swipe(list, 0)
        // Both removals must reach the store even though the second swipe comes while the first is
        // still pending.
        waitUntil("both wines removed") { store.cellar(me.id).isEmpty() }
    }
}

