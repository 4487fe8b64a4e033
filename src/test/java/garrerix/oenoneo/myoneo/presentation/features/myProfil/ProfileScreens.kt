package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.main.MainActivity
import garrerix.oenoneo.myoneo.testing.SocialScreens.waitUntil

import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog

import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The main screen opened on its Profile tab, as a signed-in user reaches it. */
fun openProfileTab(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view).selectedItemId = R.id.menu_profil
    waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is MyProfilFragment }
    return main
}

/** The dialog on screen (the support library's AlertDialog). */
fun shownDialog(): AlertDialog {
    waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}
