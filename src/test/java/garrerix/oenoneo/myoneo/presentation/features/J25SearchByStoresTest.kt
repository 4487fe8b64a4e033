package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.rowTexts
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.features.search.store.SearchStoreActivity
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.AppRoutes
import garrerix.oenoneo.stubs.Answer
import garrerix.oenoneo.stubs.Route

import android.support.v7.widget.RecyclerView
import android.view.View

import com.github.clans.fab.FloatingActionMenu

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J25SearchByStoresTest : WineScreensTest() {

    @Test
    fun `J25 picked stores list their wines, and the entry shows only when stores exist`() {
        // no partner store: the menu has no store entry
        var asked = false
        // asked records that the app really called the route, so a hidden entry cannot pass
        // because no request was made.
        StandIns.route("GET", "/stores", Route { asked = true; Answer.ok("[]") })
        try {
            val main = start(MainActivity::class.java)
            waitUntil("the stores asked for") { asked }
            // Waiting on the saved preference makes sure the answer was handled, not only
            // requested, before the menu is inspected.
            waitUntil("the answer") { SharedPrefUtils.loadString(main, "shared_pref_store") == "" }
            openMenu(main)
            assertEquals(View.GONE, main.findViewById<View>(R.id.discover_fab_shop).visibility)
        } finally {
            AppRoutes.register(StandIns.servers.http, store)
        }

        // partner stores: the entry opens the store list
        val main = start(MainActivity::class.java)
        val shop = main.findViewById<View>(R.id.discover_fab_shop)
        // The menu is reopened on each poll, so the check always runs against a freshly opened
        // menu until the stores have arrived and the entry shows.
        waitUntil("the store entry") { openMenu(main); shop.visibility == View.VISIBLE }
        click(shop)
        // The picker is started from the intent the menu entry fired, keeping whatever extras the
        // main screen set.
        val stores = start(SearchStoreActivity::class.java, nextStarted(main)!!)
        val list = stores.findViewById<RecyclerView>(R.id.search_store_recycler)
        waitUntil("the stores") { list.childCount == store.shops().size }

        val action = stores.findViewById<View>(R.id.search_store_action)
        // The action stays hidden until at least one store is picked.
        assertEquals(View.GONE, action.visibility)
        click(list.getChildAt(0))
        click(list.getChildAt(2))
        assertEquals(View.VISIBLE, action.visibility)
        click(action)
        val search = nextStarted(stores)!!
        val picked = listOf(store.shops()[0].id, store.shops()[2].id)
        // assertArrayEquals also compares order, so the ids must be sent as the first store then
        // the third, as tapped.
        assertArrayEquals(picked.toIntArray(), search.getIntArrayExtra("extra_stores_id"))

        val results = start(SearchResultActivity::class.java, search)
        val wines = results.findViewById<RecyclerView>(R.id.search_result_list)
        val expected = store.searchByStores(picked, false).map { it.domain }
        waitUntil("the stores' wines") { wines.childCount > 0 }
        // Only the rows laid out are compared, against the same number of expected domains. The
        // domain cell is cut at its first comma so that any text after the domain is ignored.
        assertEquals(expected.take(wines.childCount), rowTexts(wines, R.id.item_cellar_domain).map { it.substringBefore(",") })

        // a failing store list reaches the caller as an error
        StandIns.route("GET", "/stores", Route { Answer.error(500, 500, "Server error", "error") })
        try {
            // Called directly on the repository, with no screen involved. A non-null error shows
            // that the 500 reached the caller.
            assertNotNull(SocialScreens.errorOf(WineScreens.app.storeRepository.getStores()))
        } finally {
            AppRoutes.register(StandIns.servers.http, store)
        }
    }

    /**
     * Closing first, without animation, makes the open a real transition even if the menu was left
     * open. The helper then waits until the menu reports it is opened.
     */
    private fun openMenu(main: MainActivity) {
        val menu = main.findViewById<FloatingActionMenu>(R.id.fam)
        menu.close(false)
        menu.open(false)
        waitUntil("the menu") { menu.isOpened }
    }
}
