/*
 * Drives the search-by-picture screen with a camera view that reads its scene from the file named
 * by a system property. The first test writes wine 7's stored picture to a temp file, takes and
 * validates a picture, and expects the results screen holding wine 7 alone. The second test
 * destroys the screen right after validating and expects that no screen is started. The property
 * is cleared after each test so that later tests do not inherit the scene.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.nextStarted
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.search.picture.SearchByPictureActivity
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.content.Intent
import android.view.View

import com.otaliastudios.cameraview.CameraView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import java.io.File

@RunWith(RobolectricTestRunner::class)
class J22SearchByLabelTest : WineScreensTest() {

    @After
    fun tearDown() {
        // Clearing runs even when a test fails, so the scene never leaks into the next test's
        // camera.
        System.clearProperty(CameraView.SCENE_PROPERTY)
    }

    @Test
    fun `J22 a captured label finds the wine whose picture matches`() {
        // the camera is pointed at wine 7's label
        val label = File.createTempFile("label", ".png").apply { writeBytes(store.mediaOfAddress(store.wine(7).picture).bytes) }
        System.setProperty(CameraView.SCENE_PROPERTY, label.path)

        val camera = start(SearchByPictureActivity::class.java)
        click(camera.findViewById(R.id.camera_take_picture_button))
        val validate = camera.findViewById<View>(R.id.camera_btn_validate)
        waitUntil("the picture to validate") { validate.visibility == View.VISIBLE }

        click(validate)
        var results: Intent? = null
        // Polled because the results screen starts only after the search answers. nextStarted
        // consumes the intent, so the loop keeps it in results.
        waitUntil("the results") { results = nextStarted(camera); results != null }
        assertEquals(SearchResultActivity::class.java.name, results!!.component!!.className)
        val found = results!!.getParcelableExtra<WinePagingModel>("extra_wines")
        assertEquals(listOf(7), found.wines.map { it.id })
    }

    @Test
    fun `J22 leaving the camera before its search answers`() {
        val label = File.createTempFile("label", ".png").apply { writeBytes(store.mediaOfAddress(store.wine(7).picture).bytes) }
        System.setProperty(CameraView.SCENE_PROPERTY, label.path)
        // Built by hand to keep the activity controller, which start does not return, so the
        // lifecycle can be driven down to destroy.
        val screen = Robolectric.buildActivity(SearchByPictureActivity::class.java, Intent(WineScreens.app, SearchByPictureActivity::class.java)).setup()
        val camera = screen.get()
        click(camera.findViewById(R.id.camera_take_picture_button))
        val validate = camera.findViewById<View>(R.id.camera_btn_validate)
        waitUntil("the picture to validate") { validate.visibility == View.VISIBLE }

        // performClick without idling, so the search is still in flight when the screen is torn
        // down.
        validate.performClick()
        screen.pause().stop().destroy()
        // Waits for the SDK's pending calls to end, so the search has answered after destroy
        // before the check runs.
        finishCalls()
        assertEquals(null, nextStarted(camera))
    }
}
