/*
 * Shared helpers for the profile tests in this package: one walks from the Profile tab to the
 * profile editor, the other reads a dialog's message.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.editProfil.EditProfileActivity
import garrerix.oenoneo.myoneo.testing.SocialScreens

import android.view.View
import android.widget.TextView

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The profile editor, opened from the profile's edit button. */
fun openProfileEditor(): EditProfileActivity {
    val main = SocialScreens.openTab(R.id.menu_profil, MyProfilFragment::class.java)
    main.findViewById<View>(R.id.my_profil_btn_edit).performClick()
    // The started intent is passed on, so the editor gets the same extras the edit button put in.
    val intent = shadowOf(main).nextStartedActivity
    return Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
}

/**
 * Throws a NullPointerException if the dialog has no view with the platform's message id.
 */
fun messageOf(dialog: android.support.v7.app.AlertDialog): String =
        dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
