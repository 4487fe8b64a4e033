package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.search.picture.SearchByPictureActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.editWine.EditWineActivity
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.users.WineSheetTastingActivity
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest
import garrerix.oenoneo.myoneo.testing.StandIns

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J33: correct a wine I added (its details and its photo, with the gallery or camera choice). */
@RunWith(RobolectricTestRunner::class)
class J33CorrectWineTest : SocialTest() {

    @Test
    fun j33_detailsAndPhotoCorrected() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Corrector")
        // The wine is created by this same user, which matches the case of correcting a wine one
        // added, and it is then tasted so that it appears in the Savor list.
        val wine = store.createWine(me.id, "Domaine Mal Écrit", "Chinon", "France", "Loire", "", 2016)
        tasted(me, wine.id, "2026-11-02")
        SocialScreens.signIn(me)
        val main = SocialScreens.openTab(R.id.menu_savor, TastingFragment::class.java)
        val list = main.findViewById<RecyclerView>(R.id.fragment_savor_recycler)
        waitUntil { list.adapter?.itemCount == 1 }
        SocialScreens.row(list, 0).performClick()
        // The sheet is built from the intent the list recorded; the list activity never receives
        // its result in this test.
        val sheet = Robolectric.buildActivity(WineSheetTastingActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()

        sheet.findViewById<View>(R.id.wine_sheet_edit).performClick()
        val editing = shadowOf(sheet).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditWineActivity::class.java, editing.intent).setup().get()
        fun field(id: Int) = editor.findViewById<EditText>(id)
        assertEquals("Domaine Mal Écrit", field(R.id.edit_wine_domaine).text.toString())

        // The picture choice: the gallery opens a chooser, the camera the label photo screen.
        shadowOf(editor.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Each choice opens the fragment, waits for its view, clicks the option and waits for the
        // fragment to be removed, so the next choice starts from a closed dialog.
        fun choose(option: Int) {
            editor.findViewById<View>(R.id.edit_wine_picture).performClick()
            waitUntil { editor.supportFragmentManager.findFragmentByTag("pictureChoice")?.view != null }
            editor.supportFragmentManager.findFragmentByTag("pictureChoice")!!.view!!.findViewById<View>(option).performClick()
            waitUntil { editor.supportFragmentManager.findFragmentByTag("pictureChoice") == null }
        }
        choose(R.id.picture_choice_gallery)
        // The gallery option leads to a chooser rather than to a direct picker.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).nextStartedActivityForResult.intent.action)
        choose(R.id.picture_choice_take)
        val camera = shadowOf(editor).nextStartedActivityForResult
        assertEquals(SearchByPictureActivity::class.java.name, camera.intent.component!!.className)
        // The typeReturn extra asks the photo screen to return a URL, which is what the result
        // below supplies.
        assertEquals("url", camera.intent.getStringExtra("typeReturn"))
        val photo = SocialScreens.store.putMedia("label.jpg", byteArrayOf(1, 2, 3), "image/jpeg")
        val photoUrl = StandIns.servers.httpUrl() + photo
        // Delivering the camera result by hand plays the photo screen's answer, with the URL under
        // the picture extra.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("picture", photoUrl))

        field(R.id.edit_wine_domaine).setText("Domaine Bien Écrit")
        field(R.id.edit_wine_year).setText("2017")
        editor.findViewById<View>(R.id.edit_wine_validate).performClick()
        waitUntil { editor.isFinishing }

        assertEquals("Domaine Bien Écrit", store.wine(wine.id).domain)
        assertEquals(2017, store.wine(wine.id).vintage)
        // endsWith lets the stored picture be a path instead of the full URL handed back by the
        // photo screen.
        assertTrue(photoUrl.endsWith(store.wine(wine.id).picture))
        val corrected = shadowOf(editor).resultIntent.getParcelableExtra<WineModel>("wine")
        assertEquals("Domaine Bien Écrit", corrected.domaine)
        // The sheet updates its wine only when the editor's result is delivered; the vintage check
        // shows that the result was read.
        shadowOf(sheet).receiveResult(editing.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        assertEquals(2017, (sheet as WineSheetTastingActivity).wine!!.vintage)
    }
}
