/*
 * Taps each link on the Profile tab and checks the intent it starts. Four links open a web address
 * with ACTION_VIEW, and the contact entry opens a chooser around an e-mail to send. open clicks a
 * view and returns the next started intent, which Robolectric removes from its queue, so each
 * click's intent is read once, in order.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.content.Intent
import android.view.View

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J42: the profile's lexicon, videos, store rating, terms and contact links open their intents. */
@RunWith(RobolectricTestRunner::class)
class J42ProfileLinksTest : SocialTest() {

    @Test
    fun j42_eachLinkOpensItsIntent() {
        SocialScreens.signIn(SocialScreens.newUser("Links"))
        val main = SocialScreens.openTab(R.id.menu_profil, MyProfilFragment::class.java)
        fun open(id: Int): Intent {
            main.findViewById<View>(id).performClick()
            return shadowOf(main).nextStartedActivity
        }

        // Each address must match character for character, including scheme and query.
        for ((id, address) in listOf(
                R.id.my_profil_lexique to "https://www.app-site.example/screen/page/lexique",
                R.id.my_profil_notice to "https://www.app-site.example/screen/page/videos",
                R.id.my_profil_note to "https://play.google.com/store/apps/details?id=garrerix.oenoneo.myoneo&hl=fr",
                R.id.my_profil_terms to "http://app-site.example/privacy")) {
            val intent = open(id)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(address, intent.dataString)
        }
        val chooser = open(R.id.my_profil_contact)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real intent in EXTRA_INTENT. It must be a send with the mail type
        // and exactly one recipient.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        assertArrayEquals(arrayOf("contact@app-site.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }
}
