/*
 * Walks through deleting an account from the Profile tab. Two dialogs, a confirmation and then a
 * result, must each be answered with the positive button. Between them the Store must have dropped
 * the user. After the second, the application's user is cleared, the splash screen is started, and
 * a new login with the old credentials must fail.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.splashscreen.SplashScreenActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.content.DialogInterface
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J08: delete my account after confirming; the login is refused afterwards. */
@RunWith(RobolectricTestRunner::class)
class J08DeleteAccountTest : SocialTest() {

    @Test
    fun j08_deleteAfterConfirmingThenLoginIsRefused() {
        val me = SocialScreens.newUser("Gone")
        SocialScreens.signIn(me)
        val main = SocialScreens.openTab(R.id.menu_profil, MyProfilFragment::class.java)

        main.findViewById<View>(R.id.my_profil_delete).performClick()
        val confirm = shownDialog()
        SocialScreens.press(confirm, DialogInterface.BUTTON_POSITIVE)
        // The result dialog comes up only once the delete call returns. Waiting for the latest
        // dialog to differ from the confirmation keeps shownDialog from returning the confirmation
        // again.
        waitUntil { ShadowDialog.getLatestDialog() !== confirm }
        assertNull(SocialScreens.store.user(me.id))
        SocialScreens.press(shownDialog(), DialogInterface.BUTTON_POSITIVE)

        assertNull(SocialScreens.app.user)
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        var refused: Throwable? = null
        // connection goes through the app's repository to the same servers. The error callback
        // sets refused, and the test only needs some error to arrive, not a particular one.
        SocialScreens.app.userRepository.connection(me.login, me.password).subscribe({}, { refused = it })
        // Passes once the refusal is delivered. A successful login would leave refused null, and
        // the wait would not succeed.
        waitUntil { refused != null }
    }
}
