/*
 * Seeds a user in the Store with rank 4, 30 points, a picture, two taste profiles and one tasting,
 * signs in and opens the Profile tab. It then checks each piece the profile screen derives from
 * that data. A non-empty rank text is the sign that the profile has loaded. The last part pages to
 * the second profile and checks that the similar-wine button starts a search with that profile's
 * four values.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.R
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity
import garrerix.oenoneo.myoneo.testing.MainLooper.waitUntil
import garrerix.oenoneo.myoneo.testing.SocialScreens
import garrerix.oenoneo.myoneo.testing.SocialTest

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView

import com.milerix.manager.text.APTextManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J39: my profile shows my picture, rank, points, tasted count, taste charts and the version. */
@RunWith(RobolectricTestRunner::class)
class J39MyProfileTest : SocialTest() {

    @Test
    fun j39_profileShowsRankPointsTastedCountChartsAndVersion() {
        val store = SocialScreens.store
        val me = SocialScreens.newUser("Profile")
        me.rank = 4
        me.points = 30
        // putMedia's return value becomes the user's picture. The app later holds a longer value
        // ending in it, as the check on app.user shows.
        me.picture = store.putMedia("profile.png", byteArrayOf(1, 2, 3), "image/png")
        store.addProfile(me.id, 70, 40, 75, 55)
        store.addProfile(me.id, 35, 80, 10, 25)
        // One tasting, so the tasted count in the points line reads 1.
        store.createTasting(me.id, 3)
        SocialScreens.signIn(me)

        val main = SocialScreens.openTab(R.id.menu_profil, MyProfilFragment::class.java)
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.my_profil_rank).isNotEmpty() }

        assertEquals(APTextManager.stringForKey("profil_rank") + " 4", text(R.id.my_profil_rank))
        // With 30 points and one tasting, the line reads "30 <marks> 1 <tasted>", the keyed words
        // taken from APTextManager.
        assertEquals("30 " + APTextManager.stringForKey("profil_marks") + " 1 " + APTextManager.stringForKey("profil_wine_tasted"),
                text(R.id.my_profil_point_taste))
        assertTrue(SocialScreens.app.user!!.picture!!.endsWith(me.picture))
        assertEquals(2, main.findViewById<ViewPager>(R.id.friend_card_pager).adapter!!.count)
        // Two profiles: the second page dot shows, the third stays hidden, and the no-profile view
        // is gone.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.my_profil_puce_2).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.my_profil_puce_3).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.no_profil).visibility)
        assertEquals(main.packageManager.getPackageInfo(main.packageName, 0).versionName, text(R.id.my_profil_version))

        // the similar-wine button searches the wines of the profile shown in the pager
        assertEquals(APTextManager.stringForKey("wine_similar_wine"), text(R.id.my_profil_similar_wine))
        // Page 1 is the second profile added, so its values 35, 80, 10 and 25 must come out as the
        // extras.
        main.findViewById<ViewPager>(R.id.friend_card_pager).currentItem = 1
        main.findViewById<View>(R.id.my_profil_similar_wine).performClick()
        val results = shadowOf(main).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, results.component!!.className)
        // -1 is the fallback for a missing extra, so a key left out of the intent fails this
        // check.
        assertEquals(listOf(35, 80, 10, 25), listOf("power", "vivacity", "tannins", "evolution").map { results.getIntExtra(it, -1) })
    }
}
