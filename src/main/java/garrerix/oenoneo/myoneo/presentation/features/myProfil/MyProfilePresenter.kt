/*
 * Drives the profile screen from a UserRepository. Construction registers the presenter as a
 * lifecycle observer when the view is a LifecycleOwner, pushes the version text and subscribes to
 * the profile. Each emitted UserModel replaces user and is passed on to the view through
 * setDataUser. The view is dropped on ON_STOP, and every view call is a safe call, so later
 * emissions then reach nothing. Deleting an account takes two steps: deleteAccount asks for
 * confirmation and confirmDelete performs it.
 */
package garrerix.oenoneo.myoneo.presentation.features.myProfil

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.UserRepository
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent

import com.milerix.manager.text.APTextManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MyProfilePresenter(
    var view: MyProfilView?,
    var user: UserModel,
    val userRepository: UserRepository
) : LifecycleObserver {

    init {
        (view as? LifecycleOwner)?.lifecycle?.addObserver(this)
        setVersion()
        // No Disposable is kept and errors are ignored, so on failure user keeps the value given
        // to the constructor.
        userRepository.getProfil().subscribe(object : Observer<UserModel> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: UserModel) {
                user = t
                view?.updateUser(user)
                setDataUser()
            }

            override fun onError(e: Throwable) {
            }

        })
    }

    /**
     * Runs on ON_STOP, not destroy; view calls are no-ops through the safe calls until the fragment
     * gives its view back on resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onDestroy() {
        view = null
    }

    /**
     * Picture and rank are skipped when null, but the marks text and the profile charts are always
     * refreshed from the current user.
     */
    fun setDataUser() {
        user.picture?.let {
            view?.setPicture(it)
        }
        user.rank?.let { rank ->
            view?.setRank(APTextManager.stringForKey("profil_rank") + " " + rank.toInt())
        }
        view?.setMarkTasted(getStringMarksTast())
        setProfils()
    }

    private fun setProfils() {
        val profils: MutableList<String> = mutableListOf()
        for (profil in user.profiles) {
            profils.add(profil.chart)
        }
        // An empty profile list hides the chart area rather than passing an empty list to the
        // view.
        if(profils.size > 0){
            view?.setProfiles(profils)
        }else{
            view?.hideProfile()
        }
    }

    fun setVersion(){
        view?.setVersionNumber("1/1")
    }

    /**
     * currentItem indexes user.profiles directly, so it must be a valid position; the charts given
     * to setProfiles were built in the same order.
     */
    fun showSimilirWineProfil(currentItem: Int) {
        val profile = user.profiles[currentItem]
        view?.showSimilarWine(profile.strength, profile.liveliness, profile.tannin, profile.evolution)
    }

    /**
     * Example: marks 3 and wineTested 1 give "3 " + the profil_marks text + " 1 " + the
     * profil_wine_tasted text. When both are null the result is an empty string.
     */
    fun getStringMarksTast(): String {
        var stringMarkTasted = ""
        user.marks?.toInt()?.let {
            stringMarkTasted =
                    it.toString() + " " + APTextManager.stringForKey(if (it > 1) "profil_marks" else "profil_mark") + " "
        }
        user.wineTested?.toInt()?.let {
            stringMarkTasted =
                    stringMarkTasted + it + " " + APTextManager.stringForKey(if (it > 1) "profil_wines_tasted" else "profil_wine_tasted")
        }
        return stringMarkTasted
    }

    fun deleteAccount() {
        view?.showPopinConfirmDelete()
    }

    fun confirmDelete() {
        // The loader is shown on subscribe and hidden on completion. A false result hides the
        // loader without calling deleteOk.
        userRepository.deleteAccount().subscribe(object : Observer<Boolean>{
            override fun onComplete() {
                view?.hideLoader()
            }

            override fun onSubscribe(d: Disposable) {
                view?.showLoader()
            }

            override fun onNext(t: Boolean) {
                if(t){
                    view?.deleteOk()
                }
            }

            override fun onError(e: Throwable) {
                // Errors are told apart only by their message text. An unauthorized error calls
                // errorDisconnect instead of hideLoader.
                if(e.message == ApiManagerImpl.ERROR_UNAUTORIZED){
                    view?.errorDisconnect()
                } else{
                    view?.hideLoader()
                }
            }

        })
    }

}
