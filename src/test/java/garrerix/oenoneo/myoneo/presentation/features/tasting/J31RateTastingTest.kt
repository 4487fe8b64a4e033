/*
 * Exercises the tasting sheet. One test opens it from the Savor list, sets the score, the comment
 * and the feelings, and saves through the back-press dialog. It then checks the store, the
 * activity result and the refreshed list row. Two shorter tests open the sheet by wine id and
 * check that backing out, whether without changes or before the wine loads, finishes at once. The
 * hand-off from list to sheet is played by hand: the recorded for-result intent builds the sheet,
 * and the sheet's result is fed back to the list activity.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.WineSheetTastingActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.WineSheetTastingFragment
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J31: rate a tasting, comment it and pick four feelings (a fifth is refused), save, read it back. */
@RunWith(RobolectricTestRunner::class)
class J31RateTastingTest : SocialTest() {

    @Test
    fun j31_rateCommentFourFeelingsSavedAndReadBack() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Rater")
        tasted(me, 3, "2026-11-02")
        SocialScreens.signIn(me)
        val main = SocialScreens.openTab(R.id.menu_savor, TastingFragment::class.java)
        val list = main.findViewById<RecyclerView>(R.id.fragment_savor_recycler)
        waitUntil { list.adapter?.itemCount == 1 }
        SocialScreens.row(list, 0).performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        // The sheet is built from the recorded intent; that request intent is kept so the result
        // can be delivered against it later.
        val sheet = Robolectric.buildActivity(WineSheetTastingActivity::class.java, opened.intent).setup().get()
        val fragment = sheet.supportFragmentManager.findFragmentById(R.id.fragment_container) as WineSheetTastingFragment
        val grid = sheet.findViewById<ViewGroup>(R.id.wine_feelings)
        // Feeling buttons are filled in asynchronously, so the grid is polled until it has rows
        // before any feeling is clicked.
        waitUntil { grid.childCount > 0 }

        sheet.findViewById<SeekBar>(R.id.wine_score_bar).progress = 7
        sheet.findViewById<EditText>(R.id.wine_comment).setText("Fruité et long")
        // The grid holds rows of buttons; flattening them and keeping only the visible ones gives
        // the clickable feelings in row order.
        val feelings = (0 until grid.childCount).flatMap { r -> (grid.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }
                .filter { it.visibility == View.VISIBLE }
        // Five clicks end with only four feelings held by the fragment, which shows that the fifth
        // was refused.
        feelings.take(5).forEach { it.performClick() }
        assertEquals(4, fragment.feelings.size)

        // With unsaved changes, back raises a confirmation dialog instead of finishing, and its
        // positive button triggers the save.
        sheet.onBackPressed()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        SocialScreens.press((ShadowDialog.getLatestDialog() as AlertDialog), DialogInterface.BUTTON_POSITIVE)
        // The save is asynchronous; a stored rating of 7 is the signal that the write has landed
        // before the other fields are checked.
        waitUntil { store.tasting(me.id, 3).rating == 7 }
        val saved = store.tasting(me.id, 3)
        assertEquals("Fruité et long", saved.comment)
        assertEquals(4, saved.feelings.size)

        waitUntil { sheet.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
        assertEquals(7, shadowOf(sheet).resultIntent.getParcelableExtra<WineModel>("wine").myRating)
        // Delivering the sheet's result to the list activity is what updates row 0, whose marks
        // then show the saved rating as text.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(sheet).resultIntent)
        assertEquals("7", SocialScreens.row(list, 0).findViewById<TextView>(R.id.item_savor_marks).text.toString())
    }

    /** The tasting sheet of a wine opened by its id, as the chat's end opens it. */
    private fun sheetOf(wineId: Int) = Robolectric.buildActivity(WineSheetTastingActivity::class.java,
            Intent(SocialScreens.app, WineSheetTastingActivity::class.java).putExtra("id", wineId)).setup().get()

    @Test
    fun j31_sheetOpenedByIdLeftUnchangedAsksNothing() {
        val me = SocialScreens.newUser("Reader")
        tasted(me, 3, "2026-11-02", 6, "Souple")
        SocialScreens.signIn(me)
        val sheet = sheetOf(3)
        // Waiting for the stored comment shows that the wine has loaded, so the unchanged-back
        // path runs on a filled sheet.
        waitUntil { sheet.findViewById<EditText>(R.id.wine_comment).text.toString() == "Souple" }
        sheet.onBackPressed()
        assertTrue(sheet.isFinishing)
    }

    @Test
    fun j31_sheetLeftBeforeItsWineArrives() {
        SocialScreens.signIn(SocialScreens.newUser("Hasty"))
        // No tasting of wine 999 is seeded, and back is pressed without waiting, so the sheet is
        // left with no wine shown.
        val sheet = sheetOf(999)
        sheet.onBackPressed()
        assertTrue(sheet.isFinishing)
    }
}

