/*
 * For a new user with no scanner and no tasting, the Savor tab shows a learn-more link and a
 * had-scanner button. The link must open a web page through ACTION_VIEW. The button must store the
 * had-scan flag, swap the promotion for the no-wine message, and reveal the add button.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J34: with no scanner and no tasting, "learn more" opens the scanner's page and "I have a scanner" is kept. */
@RunWith(RobolectricTestRunner::class)
class J34ScannerLinksTest : SocialTest() {

    @Test
    fun j34_learnMoreOpensThePageAndHadScannerIsKept() {
        SocialScreens.signIn(SocialScreens.newUser("NoScanner"))
        val main = SocialScreens.openTab(R.id.menu_savor, TastingFragment::class.java)
        val more = main.findViewById<View>(R.id.fragment_savor_more)
        // The link appears asynchronously, so the clicks wait until it is visible.
        waitUntil { more.visibility == View.VISIBLE }

        more.performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("http://tasting-app.example/", page.dataString)

        main.findViewById<View>(R.id.fragment_savor_had_scanner).performClick()
        // The flag is read back from shared preferences as the string "1", so the choice outlives
        // the fragment.
        assertEquals("1", SharedPrefUtils.loadString(main, SharedPrefUtils.SHARED_PREF_HAD_SCAN))
        assertEquals(APTextManager.stringForKey("savor_scannot_no_wine"), main.findViewById<TextView>(R.id.fragment_savor_message).text.toString())
        assertEquals(View.GONE, more.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_savor_fab).visibility)
    }
}
