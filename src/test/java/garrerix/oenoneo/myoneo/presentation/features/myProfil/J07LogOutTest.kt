/*
 * Signs a new user in, opens the Profile tab, taps log out and confirms the dialog. It then checks
 * that the application's user is cleared and that the stored profile preference reads back as an
 * empty string. It also checks that the splash screen is started while MainActivity finishes.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.presentation.utils.SharedPrefUtils
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.content.DialogInterface
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J07: log out from the profile, back to the welcome screen with the stored user cleared. */
@RunWith(RobolectricTestRunner::class)
class J07LogOutTest : SocialTest() {

    @Test
    fun j07_logOutClearsTheUserAndOpensTheWelcomeScreen() {
        SocialScreens.signIn(SocialScreens.newUser("Leaving"))
        val main = SocialScreens.openTab(R.id.menu_profil, MyProfilFragment::class.java)

        main.findViewById<View>(R.id.my_profil_logout).performClick()
        // The logout asks for confirmation first. Only the positive button is pressed, so the
        // cancel path is not covered here.
        SocialScreens.press(shownDialog(), DialogInterface.BUTTON_POSITIVE)

        assertNull(SocialScreens.app.user)
        assertEquals("", SharedPrefUtils.loadString(main, SharedPrefUtils.SHARED_PREF_PROFIL))
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // isFinishing confirms that MainActivity called finish after starting the splash screen.
        assertTrue(main.isFinishing)
    }
}
