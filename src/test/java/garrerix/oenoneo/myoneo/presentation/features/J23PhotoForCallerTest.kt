/*
 * Checks the camera screen when another screen asks it for a photo. With "chat" as the from extra,
 * validating uploads the picture and finishes with RESULT_OK and the uploaded address. The bytes
 * served at that address must equal the jpeg the screen wrote to its cache. When started for
 * editing with a url return type, the close button finishes the screen with result code 42.
 */
package garrerix.oenoneo.myoneo.presentation.features

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.click
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.start
import garrerix.oenoneo.myoneo.presentation.features.WineScreens.store
import garrerix.oenoneo.myoneo.presentation.features.search.picture.SearchByPictureActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.app.Activity
import android.content.Intent
import android.view.View

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class J23PhotoForCallerTest : WineScreensTest() {

    @Test
    fun `J23 a photo taken for a caller comes back as its uploaded address, or 42 when closed`() {
        val camera = start(SearchByPictureActivity::class.java, Intent().putExtra("from", "chat"))
        click(camera.findViewById(R.id.camera_take_picture_button))
        val validate = camera.findViewById<View>(R.id.camera_btn_validate)
        waitUntil("the picture to validate") { validate.visibility == View.VISIBLE }

        click(validate)
        // The upload ends with the screen finishing, so the test polls isFinishing instead of any
        // network state.
        waitUntil("the upload") { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val address = shadowOf(camera).resultIntent.getStringExtra("picture")
        // the address serves the very picture taken
        val uploaded = store.mediaOfAddress(address)
        // Comparing bytes with the cached file proves the returned address serves the picture just
        // taken, not just any stored media.
        assertArrayEquals(File(camera.cacheDir, "cacheFile.jpeg").readBytes(), uploaded.bytes)

        val closed = start(SearchByPictureActivity::class.java, Intent().putExtra("from", "edit").putExtra("typeReturn", "url"))
        click(closed.findViewById(R.id.camera_close))
        // Checked without a wait: the click's idle is enough for closing to finish the screen.
        assertTrue(closed.isFinishing)
        assertEquals(42, shadowOf(closed).resultCode)
    }
}
