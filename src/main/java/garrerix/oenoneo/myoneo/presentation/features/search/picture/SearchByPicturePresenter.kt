/*
 * Takes a captured photo and either runs a wine search with it or fetches a picture link for it,
 * depending on returnUrl. Results, errors and loading state go back to a nullable view. When the
 * view is a LifecycleOwner, the presenter observes its lifecycle and clears the view on destroy.
 * It also cycles the camera flash mode.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.picture

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.util.Log
import com.otaliastudios.cameraview.Flash
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class SearchByPicturePresenter(var view: SearchByPictureView?,
                               val wineRepository: WineRepository,
                               private val returnUrl: Boolean?) : LifecycleObserver {

    var currentFlash: Flash = Flash.AUTO

    /**
     * Views that are not a LifecycleOwner are never nulled by onDestroy, so callbacks keep
     * reaching them.
     */
    init {
        if (view is LifecycleOwner) {
            (view as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Callbacks arriving after destroy reach a null view and are dropped.
        view = null
    }

    fun clickFlash() {
        // Cycles AUTO to ON to OFF and back to AUTO; any other mode resets to AUTO.
        currentFlash = when(currentFlash) {
            Flash.AUTO -> Flash.ON
            Flash.ON -> Flash.OFF
            Flash.OFF -> Flash.AUTO
            else -> Flash.AUTO
        }
        view?.setFlash(currentFlash)
    }

    private fun searchWinesByTag(file : File) {
        // Work is subscribed on the IO scheduler; if the repository returns null, the safe calls
        // skip the search without notifying the view.
        wineRepository.searchWinesByTag(file)?.subscribeOn(Schedulers.io())?.subscribe(object : Observer<WinePagingModel> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: WinePagingModel) {
                view?.returnResult(t)
            }

            override fun onError(e : Throwable) {
                // Unauthorized is detected by comparing the message text; any other error reaches
                // returnError and is logged.
                if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                    view?.errorDisconnect()
                }
                else {
                    view?.returnError()
                    Log.d("SEARCH", "Error : " + e.message)
                }
            }

            override fun onComplete() {
            }

        })
    }

    private fun uploadFileToCache(path: String) {
        // Loading is shown on subscribe and hidden on completion or on a non-unauthorized error.
        wineRepository.getPictureLink(path).subscribe(object: Observer<String> {
            override fun onComplete() {
                view?.loading(false)
            }

            override fun onSubscribe(d: Disposable) {
                view?.loading(true)
            }

            override fun onNext(t: String) {
                view?.okSaveInCache(t)
            }

            override fun onError(e: Throwable) {
                // The unauthorized branch calls errorDisconnect without calling loading(false).
                if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                    view?.errorDisconnect()
                }
                else {
                    view?.showError()
                    view?.loading(false)
                }
            }
        })
    }

    fun pictureTaken(file: File) {
        // A null or false returnUrl both lead to the search; only true selects the upload.
        if (returnUrl == true) {
            uploadFileToCache(file.path)
        }
        else {
            searchWinesByTag(file)
        }
    }
}
