package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.wine
import garrerix.oenoneo.myoneo.presentation.features.gustave.GustaveActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J20BuyTest : WineScreensTest() {

    @Test
    fun `J20 a store opens its page, the quote store sends a quote request, a missing field is refused`() {
        val sheet = start(WineSheetActiviy::class.java, Intent().putExtra("wine", wine(1)))
        val stores = sheet.findViewById<LinearLayout>(R.id.wine_sheet_store_layout)
        // The store rows arrive asynchronously, so the test waits for both before it clicks by
        // index. On a layout with fewer rows, getChildAt would return null.
        waitUntil("the stores") { stores.childCount == 2 }

        // a web store: its page in the browser
        click(stores.getChildAt(1))
        // nextStarted takes the intent off the shadow's list, so each click here is followed by
        // exactly one read, and the next read sees only the next start.
        val page = nextStarted(sheet)!!
        assertEquals(Intent.ACTION_VIEW, page.action)
        // Only the end of the intent's data is compared with the second shop's url, so whatever
        // the app puts before it is not checked.
        assertTrue(page.data.toString().endsWith(store.shop(2).url))

        // the quote store: the quote form for this wine
        click(stores.getChildAt(0))
        val quote = nextStarted(sheet)!!
        assertEquals(GustaveActivity::class.java.name, quote.component!!.className)
        assertEquals(1, quote.getIntExtra("wineId", 0))
        assertEquals("Domaine des Trois Chênes", quote.getStringExtra("title"))

        // start sets the class on the intent the sheet built, so the form reads exactly the extras
        // the sheet wrote.
        val form = start(GustaveActivity::class.java, quote)
        assertEquals("Martin", form.findViewById<EditText>(R.id.gustave_lastname_input).text.toString())
        assertEquals("alice@example.com", form.findViewById<EditText>(R.id.gustave_mail_input).text.toString())
        // Spinner positions, not values: the assertions below expect position 3 to become a
        // quantity of 6 and position 33 to become the department label.
        form.findViewById<Spinner>(R.id.gustave_bottles).setSelection(3)
        form.findViewById<Spinner>(R.id.gustave_department).setSelection(33)
        // Counting before the clicks lets the checks measure the change, whatever requests the
        // store already holds.
        val before = store.quoteRequests().size

        // no phone: refused on the field, nothing sent
        click(form.findViewById(R.id.gustave_validate))
        assertNotNull(form.findViewById<EditText>(R.id.gustave_phone_input).error)
        // There is no wait here, and click has already idled the looper. An unchanged count
        // therefore shows that the refusal happened on the field, before any call.
        assertEquals(before, store.quoteRequests().size)

        form.findViewById<EditText>(R.id.gustave_phone_input).setText("0601020304")
        click(form.findViewById(R.id.gustave_validate))
        // Sending is asynchronous, so the test polls until exactly one more request is recorded,
        // then inspects the newest.
        waitUntil("the quote request") { store.quoteRequests().size == before + 1 }
        val sent = store.quoteRequests().last()
        assertEquals(1, sent.wineId)
        assertEquals(6, sent.quantity)
        assertEquals("33 - Gironde", sent.department)
        assertEquals("0601020304", sent.phone)
        // The prefilled mail field must carry no error after the accepted send.
        assertNull(form.findViewById<EditText>(R.id.gustave_mail_input).error)
    }
}
