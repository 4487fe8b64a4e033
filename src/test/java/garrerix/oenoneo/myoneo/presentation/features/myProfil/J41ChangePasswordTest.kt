/*
 * Opens the password screen from the profile editor and sends two requests. The first, with a
 * wrong old password, must be refused and leave the Store's password as it was. The second, with
 * the right one, must update it and close the screen once its dialog is confirmed. send fills all
 * three fields, with the confirmation equal to the new password, and returns the message of the
 * dialog that answers.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.editProfil.editPwd.EditPwdActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.content.DialogInterface
import android.view.View
import android.widget.EditText

import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J41: change my password: a wrong old password is refused, the right one changes it. */
@RunWith(RobolectricTestRunner::class)
class J41ChangePasswordTest : SocialTest() {

    @Test
    fun j41_rightOldPasswordChangesItAWrongOneIsRefused() {
        // The second argument sets the account's password, the one the right old password must
        // match.
        val me = SocialScreens.newUser("Secret", "first-pass")
        SocialScreens.signIn(me)
        val editor = openProfileEditor()
        editor.findViewById<View>(R.id.modify_profil_change_pwd).performClick()
        val screen = Robolectric.buildActivity(EditPwdActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()

        fun send(actual: String, new: String): String {
            // The previous dialog may still be the latest, so the wait compares against it to get
            // the answer to this request.
            val before = ShadowDialog.getLatestDialog()
            screen.findViewById<EditText>(R.id.edit_pwd_actual).setText(actual)
            screen.findViewById<EditText>(R.id.edit_pwd_new).setText(new)
            screen.findViewById<EditText>(R.id.edit_pwd_confirm).setText(new)
            screen.findViewById<View>(R.id.edit_pwd_send).performClick()
            waitUntil { ShadowDialog.getLatestDialog() !== before }
            return messageOf(shownDialog())
        }

        assertEquals(APTextManager.stringForKey("invalid_password"), send("not-my-pass", "second-pass"))
        assertEquals("first-pass", me.password)
        // The refusal dialog is closed so the screen can be used for the second try.
        SocialScreens.press(shownDialog(), DialogInterface.BUTTON_POSITIVE)

        assertEquals(APTextManager.stringForKey("password_updated_message"), send("first-pass", "second-pass"))
        assertEquals("second-pass", me.password)
        SocialScreens.press(shownDialog(), DialogInterface.BUTTON_POSITIVE)
        // The screen finishes only after the success dialog's positive button is pressed.
        assertEquals(true, screen.isFinishing)
    }
}
