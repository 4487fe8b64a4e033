/*
 * Two tests of EditProfileActivity. The first opens the editor from the profile and checks that a
 * malformed address is refused with a dialog. It then picks a gallery picture through a result
 * intent and checks that the camera option asks for its permission. Finally it confirms new names
 * and reads them back from the Store's user and from the application's user. The second checks
 * that the picture-choice fragment comes back with a view after the activity is recreated. choose
 * opens that fragment, taps one option and waits for the fragment to go away, so calls to it can
 * follow one another.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.editProfil.EditProfileActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText

import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * J40: edit my first name, last name and picture (from the gallery), read back from the backend; an
 * invalid e-mail is refused as the presenter checks it.
 */
@RunWith(RobolectricTestRunner::class)
class J40EditProfileTest : SocialTest() {

    @Test
    fun j40_namesAndPictureChangedInvalidMailRefused() {
        val me = SocialScreens.newUser("Editor")
        SocialScreens.signIn(me)
        val editor = openProfileEditor()
        fun field(id: Int) = editor.findViewById<EditText>(id)
        assertEquals(me.username, field(R.id.modify_profil_name).text.toString())

        // An address that is no e-mail, confirmed the same, is refused before any call.
        field(R.id.modify_profil_mail).setText("not-a-mail")
        field(R.id.modify_profil_confirm_mail).setText("not-a-mail")
        editor.findViewById<View>(R.id.modify_profil_btn_confirm).performClick()
        assertEquals(APTextManager.stringForKey("chatbot_enter_mail_again"), messageOf(shownDialog()))
        // Dismissed so that the next dialog shown is a new one.
        shownDialog().dismiss()
        // The address is set back to the current login with an empty confirmation, which the final
        // confirm accepts, as its success message below shows.
        field(R.id.modify_profil_mail).setText(me.login)
        field(R.id.modify_profil_confirm_mail).setText("")

        // The picture, from the gallery, with storage allowed and the camera not yet.
        shadowOf(editor.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        choose(editor, R.id.picture_choice_gallery)
        // nextStartedActivityForResult holds the intent and request code, which receiveResult
        // needs to route the answer back to the editor.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val photo = File.createTempFile("portrait", ".jpg")
        // A real 8 by 8 JPEG is written, so the picture read from the returned file is a decodable
        // image.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // Taking a photo asks for the camera first.
        choose(editor, R.id.picture_choice_take)
        // Taking a photo stops at the permission request here; the camera itself is never started.
        assertTrue(Manifest.permission.CAMERA in shadowOf(editor).lastRequestedPermission!!.requestedPermissions)

        field(R.id.modify_profil_firstname).setText("Edith")
        field(R.id.modify_profil_lastname).setText("Piaf")
        // Remembered so that the wait below ends only when the confirm call brings a new dialog,
        // not on an older one.
        val before = ShadowDialog.getLatestDialog()
        editor.findViewById<View>(R.id.modify_profil_btn_confirm).performClick()
        waitUntil { ShadowDialog.getLatestDialog() !== before }
        assertEquals(APTextManager.stringForKey("modify_profil_confirm"), messageOf(shownDialog()))

        // me is the Store's own user object, so these checks read what the backend stored.
        assertEquals("Edith", me.firstName)
        assertEquals("Piaf", me.lastName)
        assertTrue(me.picture.isNotEmpty())
        assertEquals("Edith", SocialScreens.app.user!!.firstname)
        assertTrue(SocialScreens.app.user!!.picture!!.endsWith(me.picture))
    }

    @Test
    fun j40_pictureChoiceShownThroughARotation() {
        SocialScreens.signIn(SocialScreens.newUser("Turner"))
        // Built without an intent, unlike the first test. All three permissions are granted before
        // the picture button is tapped.
        val editor = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        shadowOf(editor.get().application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        editor.get().findViewById<View>(R.id.modify_profil_btn_picture).performClick()
        waitUntil { editor.get().supportFragmentManager.findFragmentByTag("pictureChoice")?.view != null }

        // recreate destroys and rebuilds the activity as a rotation would. The fragment must be
        // restored under the same tag, with its view.
        editor.recreate()
        waitUntil { editor.get().supportFragmentManager.findFragmentByTag("pictureChoice")?.view != null }
    }

    /** Opens the picture choice and picks one of its options. */
    private fun choose(editor: EditProfileActivity, option: Int) {
        val fragments = editor.supportFragmentManager
        editor.findViewById<View>(R.id.modify_profil_btn_picture).performClick()
        // The fragment is added asynchronously, so its view is awaited before an option is tapped.
        waitUntil { fragments.findFragmentByTag("pictureChoice")?.view != null }
        fragments.findFragmentByTag("pictureChoice")!!.view!!.findViewById<View>(option).performClick()
        // Waiting for removal keeps a later choose from finding and clicking the previous
        // fragment.
        waitUntil { fragments.findFragmentByTag("pictureChoice") == null }
    }
}
