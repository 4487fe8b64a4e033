package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.search.name.SearchByNameActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h400dp")
class J21SearchByNameTest : WineScreensTest() {

    @Test
    fun `J21 typing a name lists the matching wines page by page, with and without the organic filter`() {
        val search = start(SearchByNameActivity::class.java)
        val term = search.findViewById<EditText>(R.id.search_term)
        val list = search.findViewById<RecyclerView>(R.id.search_by_name_list)
        // Reference counts are read directly from the store. The test relies on the screen's
        // case-differing term producing the same counts.
        val all = store.searchByName("france", false).size
        val organic = store.searchByName("france", true).size

        // more than a page (5 wines): scrolling to the end of the first page asks for the next one
        term.setText("France")
        waitUntil("the first page") { list.adapter!!.itemCount == 5 }
        // A 5000-pixel scroll on a 400dp-high screen goes past the last of the five rows, which is
        // what must trigger loading the next page.
        list.scrollBy(0, 5000)
        waitUntil("both pages") { list.adapter!!.itemCount == all }
        // Asserted after the wait so the data is known to span two pages: 10 wines at 5 per page.
        assertEquals(10, all)

        click(search.findViewById(R.id.filter_bio))
        waitUntil("the organic wines") { list.adapter!!.itemCount == organic }
        assertEquals(4, organic)

        // an empty query clears the list and asks for a name, with no search
        term.setText("")
        // No wait is needed: with no search started, one idle of the main looper is enough for the
        // list to clear and the no-result view to show.
        shadowIdle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.search_by_name_no_result).visibility)
    }

    @Test
    fun `J21 a name typed on while the search is pending is searched when it answers`() {
        val search = start(SearchByNameActivity::class.java)
        val term = search.findViewById<EditText>(R.id.search_term)
        val list = search.findViewById<RecyclerView>(R.id.search_by_name_list)

        term.setText("Ch")
        term.setText("Château")
        // The second term arrives while the first search is pending. The loading flag going false,
        // and the final count equalling the store's result for the later term, show that the later
        // term was searched too.
        waitUntil("the searches") { !search.loading }
        assertEquals(store.searchByName("château", false).size, list.adapter!!.itemCount)
    }

    /**
     * Runs every task queued on the main looper, without waiting for any background work.
     */
    private fun shadowIdle() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
}
