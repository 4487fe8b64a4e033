/*
 * Turns a UserModel into display text for a FriendsCardView and runs the unfriend request. The
 * init block fills the whole screen, so the view must be ready to take calls when the presenter is
 * constructed. The remaining public methods only react to clicks. unfriend subscribes to the
 * repository's Observable, drives the loader, and closes the screen on a true result.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.card

import garrerix.oenoneo.myoneo.data.repository.FriendsRepository
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import com.milerix.manager.stats.APStatsManager
import com.milerix.manager.text.APTextManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class FriendsCardPresenter(val view: FriendsCardView,
                           val repository: FriendsRepository,
                           val user: UserModel) {

    init {
        setDataUser()
    }

    private fun setDataUser() {
        // Picture and rank are pushed only when non-null; a null leaves the layout's defaults.
        user.picture?.let { view.setPicture(it) }
        user.rank?.let {
            // The rank goes through toInt and is appended, after a space, to the localized
            // "profil_rank" label.
            view.setRank(APTextManager.stringForKey("profil_rank") + " " + it.toInt())
        }

        view.setMarkTasted(getStringMarksTast())

        view.setTitleActivity(user.pseudo)

        view.setFriendsSince(getTextFriendSince())

        setProfils()
    }

    private fun getTextFriendSince(): String {
        val feed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE)
        val cal = Calendar.getInstance()
        // friendSince must match "yyyy-MM-dd HH:mm:ss", or parse throws a ParseException.
        cal.timeInMillis = feed.parse(user.friendSince).time
        // Reformats the date as day, full month name and year in the device locale. The localized
        // template then gets %%USER%% and %%DATE%% filled in.
        val df = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        return APTextManager.stringForKey("friend_since")
                .replace("%%USER%%", user.pseudo)
                .replace("%%DATE%%", df.format(cal.time))
    }

    private fun getStringMarksTast(): String {
        var str = ""

        user.marks?.let {
            // The plural key is used only above one, so 0 and 1 take the singular. For example,
            // marks 3 and wineTested 1 give "3 ", the profil_marks text, " 1 " and the
            // profil_wine_tasted text. If both are null, the result is empty.
            str += "${it} " + APTextManager.stringForKey(if (it > 1) "profil_marks" else "profil_mark") + " "
        }

        user.wineTested?.let {
            str += "${it} " + APTextManager.stringForKey(if (it > 1) "profil_wines_tasted" else "profil_wine_tasted")
        }

        return str
    }

    private fun setProfils() {

        val profiles = ArrayList<String>()
        user.profiles.forEach {
            profiles.add(it.chart)
        }

        // With no charts, the view hides the profile area instead of showing an empty pager.
        if (profiles.size > 0)
            view.setProfiles(profiles)
        else view.hideProfile()
    }

    fun unfriend() {
        APStatsManager.registerEventInMileRix("event_friends_remove_${user.id}")
        repository.deleteFriend(user.id).subscribe(object : Observer<Boolean> {
            override fun onComplete() {
                view.setVisibilityLoader(false)
            }

            override fun onSubscribe(d: Disposable) {
                // The loader appears when the subscription starts and is hidden on completion or
                // error.
                view.setVisibilityLoader(true)
            }

            override fun onNext(t: Boolean) {
                // A false value keeps the screen open.
                if (t) {
                    view.back()
                }
            }

            override fun onError(e: Throwable) {
                // On error only the loader is hidden, and the card stays open.
                view.setVisibilityLoader(false)
            }
        })
    }

    fun clickListWishes() {
        view.goToActivityListWishes(user.id)
    }

    fun clickHistory() {
        view.goToActivityTasting(user.id)
    }
}
