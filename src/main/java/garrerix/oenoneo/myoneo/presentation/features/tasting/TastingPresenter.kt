/*
 * Presenter for a paged list of tasted wines, bound to a TastingView that it clears on ON_STOP
 * when that view is a LifecycleOwner. getWineTasted loads a page through the repository, keeps the
 * running list in winesList and picks which state the view shows. The share accept and refuse
 * calls act on one row by its position. Results reach the view through null-safe calls, so
 * anything arriving after ON_STOP only changes presenter state.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.TastingRepository
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent

import com.milerix.manager.text.APTextManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * hasScanner and idUser, together with the list size, choose which empty state is shown after a
 * load.
 */
class TastingPresenter(var view: TastingView?, val repository: TastingRepository, var hasScanner: Boolean) : LifecycleObserver {

    var winesList: MutableList<WineModel> = mutableListOf()
    var idUser : Int? = null

    init {
        if (view is LifecycleOwner) {
            (view as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    /**
     * Despite its name this runs on ON_STOP, and it is only registered when init saw a
     * LifecycleOwner view.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onDestroy() {
        this.view = null
    }

    /**
     * Each page is appended to winesList; page 1 clears it first.
     */
    fun getWineTasted(nextPage: Int) {

        // Because of the safe call, a null Observable from the repository skips the request
        // entirely and no loader is shown.
        repository.getTastedWine(nextPage, idUser)?.subscribe(object : Observer<WinePagingModel> {
            override fun onComplete() {
                view?.hideLoader()
            }

            override fun onSubscribe(d: Disposable) {
                view?.showLoader()
            }

            override fun onNext(winePagingModel: WinePagingModel) {
                // Page 1 is a reload: it starts the list again.
                if (nextPage == 1) winesList.clear()
                winesList.addAll(winePagingModel.wines)
                // Example: if page 2 returns no wines after 10 are loaded, the size stays 10, so
                // the view still gets setToHadWine and an empty page. With an empty list on the
                // user's own profile (idUser null), hasScanner picks the scanner or no-scanner
                // state. Any set idUser gives the friend state.
                if (winesList.size > 0) {
                    view?.setToHadWine()
                    view?.addWines(winePagingModel)
                } else if (winesList.size == 0 && hasScanner && idUser == null) {
                    view?.setToHadScanner()
                } else if (winesList.size == 0 && idUser == null ){
                    view?.setToHadNoScanner()
                } else {        // Si je regarde le profil d'un de mes amis et qu'il n'a rien dégustée. Je ne peux avoir plus rien
                    view?.setToFriendNoTaste()
                }
            }

            override fun onError(e: Throwable) {

                // The unauthorized case is matched on the exception's message text, and this
                // branch does not hide the loader.
                if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                    view?.errorDisconnect()
                } else {
                    view?.hideLoader()
                    // TODO : erreur générique UTILISATEUR
                }
            }
        })
    }

    /**
     * This switches the view without reloading, and later empty own-profile loads also pick the
     * scanner state.
     */
    fun clickHadScanner() {
        hasScanner = true
        view?.setToHadScanner()
    }


    @SuppressLint("CheckResult")
    fun removeItem(wineModel: WineModel) {
        repository.removeTastedWine(wineModel.id).subscribe(
            object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Boolean) {


                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })


    }

    fun refuseShare(position: Int, idShare: Int) {
        repository.ignoreShareWine(idShare)
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Boolean) {
                        if (t){
                            // position must be a winesList index that matches the adapter row. The
                            // list and the view change only when the server answers true.
                            winesList.removeAt(position)
                            view?.removeItemAtPosition(position)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.showErreurSnack(APTextManager.stringForKey("error"))
                    }

                    override fun onComplete() {

                    }

                })
    }

    fun accepteShare(position: Int, sharingId: Int) {
        repository
                .accpeteSahreWine(sharingId)
                .subscribe(object : Observer<WineModel> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: WineModel) {
                        // The accepted wine replaces the row shown at the same position.
                        view?.replaceItemInAdapater(position, t)
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                })
    }
}
