/*
 * Checks that the invite button on the user search screen starts a chooser. The chooser wraps a
 * mail intent carrying the invitation subject and text from the text manager.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends.FriendsSearchActivity
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.content.Intent
import android.view.View

import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J38: invite a friend by e-mail from the user search: a chooser of mail apps with the invitation. */
@RunWith(RobolectricTestRunner::class)
class J38InviteByMailTest : SocialTest() {

    @Test
    fun j38_sendInvitationOpensTheMailChooser() {
        SocialScreens.signIn(SocialScreens.newUser("Inviter"))
        val screen = Robolectric.buildActivity(FriendsSearchActivity::class.java).setup().get()

        screen.findViewById<View>(R.id.search_friends_btn_send_invit).performClick()

        // The click starts the chooser intent, not a mail app itself.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the mail intent as its EXTRA_INTENT extra.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals(Intent.ACTION_SEND, mail.action)
        // message/rfc822 is the e-mail MIME type, which limits the chooser to mail apps.
        assertEquals("message/rfc822", mail.type)
        assertEquals(APTextManager.stringForKey("share_friend_object"), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(APTextManager.stringForKey("share_friend_message"), mail.getStringExtra(Intent.EXTRA_TEXT))
    }
}
