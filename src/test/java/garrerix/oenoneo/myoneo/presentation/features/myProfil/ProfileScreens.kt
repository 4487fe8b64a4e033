/*
 * Waits until the latest dialog is a support AlertDialog that is showing, then returns it, so the
 * profile tests can read and answer it.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil

import android.support.v7.app.AlertDialog

import org.robolectric.shadows.ShadowDialog

/** The dialog on screen (the support library's AlertDialog). */
fun shownDialog(): AlertDialog {
    // A platform AlertDialog, or one already dismissed, does not end the wait.
    waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}
