/*
 * Drives MainActivity under Robolectric to check the bottom navigation's four tabs and the badges
 * on the Savor and Friends tabs. Each test first calls signIn, which creates an account in the
 * Store that StandIns serves and puts its token both in MileRixManager and in the application's
 * user. It then calls openMain, which launches the splash and builds MainActivity from the intent
 * the splash starts. The servers are started once for the class, before any test. hasBadge reads
 * the badge straight from the navigation's item views, so its answer only means something after
 * openMain has waited for the notifications to load.
 */
package garrerix.oenoneo.myoneo.presentation.features.main

import android.os.Bundle
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.view.ViewGroup
import com.google.firebase.messaging.RemoteMessage
import com.milerix.MileRixManager
import com.milerix.manager.push.fcm.APFirebaseMessagingService
import garrerix.oenoneo.myoneo.MyOenoApplication
import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.discover.DiscoverFragment
import garrerix.oenoneo.myoneo.presentation.features.friends.FriendsFragment
import garrerix.oenoneo.myoneo.presentation.features.myProfil.MyProfilFragment
import garrerix.oenoneo.myoneo.presentation.features.tasting.TastingFragment
import garrerix.oenoneo.myoneo.presentation.model.AddFriendEvent
import garrerix.oenoneo.myoneo.presentation.model.UserModel
import garrerix.oenoneo.myoneo.testing.AppStart
import garrerix.oenoneo.myoneo.testing.MainLooper.runFor
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.StandIns
import garrerix.oenoneo.stubs.Store
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home screen's tabs and badges, reached from the launcher with a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            StandIns.start()
        }
    }

    /**
     * Read on each use, since Robolectric gives each test its own application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyOenoApplication
    private val store get() = StandIns.servers.store as Store

    /** A new account of the stand-in, signed in as a login would leave it. */
    private fun signIn(name: String): Store.User {
        // The name goes into the login, the password and the username. The username is what J09
        // later expects as the Profile tab's title.
        val user = store.createUser("$name@example.com", "pwd-$name", name, "", "", "", "")
        val token = store.newToken(user)
        // The token goes both into MileRixManager's local configuration and into app.user, so both
        // hold the same sign-in when the launcher starts.
        MileRixManager.getInstance().localConfiguration.setUserToken(token)
        app.user = UserModel(id = user.id, mail = user.login, pseudo = user.username, token = token)
        return user
    }

    /** The launcher, which goes on to the home screen with the stored user. */
    private fun openMain(): MainActivity {
        val splash = AppStart.launch().get()
        // The splash's next started intent is handed to MainActivity, so it gets whatever extras
        // the splash put in. setup runs the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // hasBadge's answers depend on the notifications having been fetched, so no test looks at
        // badges before this model is set.
        waitUntil("the notifications") { main.notificationsModel != null }
        return main
    }

    private fun hasBadge(main: MainActivity, item: Int): Boolean {
        // The navigation view's first child holds one view per menu item, in menu order: 0
        // Discover, 1 Savor, 2 Friends, 3 Profile, as J09 checks.
        val menu = main.findViewById<ViewGroup>(R.id.main_bottom_navigation_view).getChildAt(0) as BottomNavigationMenuView
        val tab = menu.getChildAt(item) as ViewGroup
        // A tab counts as badged only if one of its direct children has the badge id and is
        // VISIBLE. A badge that is GONE or INVISIBLE counts as none.
        return (0 until tab.childCount).map { tab.getChildAt(it) }
                .any { it.id == R.id.notification_badge && it.visibility == View.VISIBLE }
    }

    @Test
    fun J09_theFourTabsSwitch() {
        signIn("tabs")
        val main = openMain()
        val navigation = main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view)
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass

        assertEquals(listOf("Discover", "Savor", "Friends", "Profile"), (0..3).map { navigation.menu.getItem(it).title.toString() })
        assertEquals(DiscoverFragment::class.java, shown())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fam).visibility)

        // Each tab is visited once, ending on Discover, so the last step checks the return to the
        // first tab. The Profile tab's title is the signed-in username, not a fixed label.
        for ((item, fragment, title) in listOf(
                Triple(R.id.menu_savor, TastingFragment::class.java, "Savor"),
                Triple(R.id.menu_friends, FriendsFragment::class.java, "Friends"),
                Triple(R.id.menu_profil, MyProfilFragment::class.java, "tabs"),
                Triple(R.id.menu_discover, DiscoverFragment::class.java, "Discover"))) {
            navigation.selectedItemId = item
            // Lets queued main-thread work run, so the fragment swap and the title change are done
            // before the checks.
            runFor(1000)
            assertEquals(fragment, shown())
            assertEquals(title, main.title.toString())
            // The floating action menu must show on Discover and be hidden on every other tab.
            assertEquals(item == R.id.menu_discover, main.findViewById<View>(R.id.fam).visibility == View.VISIBLE)
        }
    }

    @Test
    fun J10_badgesFromNotificationsAndFromAPush() {
        val user = signIn("badges")
        // Seeds, before the screen opens, the friend invitation that the notifications call
        // reports for this user.
        store.invite(3, user.id)
        val main = openMain()

        // GET /notifications: a friend invitation, no shared wine; opening a tab clears its badge,
        // also after another friend request's event.
        assertTrue(hasBadge(main, 2))
        assertFalse(hasBadge(main, 1))
        // Posted before the Friends tab is opened, so the next check also covers a badge this
        // event may raise again.
        EventBus.getDefault().post(AddFriendEvent())
        val navigation = main.findViewById<BottomNavigationView>(R.id.main_bottom_navigation_view)
        navigation.selectedItemId = R.id.menu_friends
        assertFalse(hasBadge(main, 2))
        navigation.selectedItemId = R.id.menu_discover

        // A push of type 2 (a shared wine), delivered by the push service.
        Robolectric.buildService(APFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage(Bundle().apply { putString("type", "2") }))
        waitUntil("the badge", 2000) { hasBadge(main, 1) }
    }
}
