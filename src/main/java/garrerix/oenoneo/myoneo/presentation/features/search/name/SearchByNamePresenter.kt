/*
 * Runs paged wine searches by name through the repository on the io scheduler and reports results
 * and errors to the SearchView. The bio filter flag it holds is sent with every request. Toggling
 * the flag updates the view's icon and restarts the search at page 1.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.name

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.presentation.features.search.SearchView
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

import android.util.Log

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SearchByNamePresenter(var view: SearchView, private val wineRepository: WineRepository) {

    /**
     * Only subscribeOn is applied, so the view callbacks run on whichever thread the repository's
     * observable emits on.
     */
    fun search(query: String, page: Int = 1) {

        wineRepository.searchWines(ApiManagerImpl.TypeSearch.TYPE_SEARCH_NAME.id, query, page, isBio)
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<WinePagingModel> {

                    override fun onNext(t: WinePagingModel) {
                        view.returnResult(t)
                    }

                    override fun onError(e: Throwable) {

                        // Detects an unauthorized answer by its message text; in that case the
                        // view is disconnected and returnError is not called.
                        if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) {
                            view.errorDisconnect()
                        } else {
                            view.returnError(e)
                            Log.d("Login", "Error : ${e.message}")
                        }
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    /**
     * Kept across searches, so scroll-driven pages use the same filter as the page 1 request.
     */
    var isBio = false

    /**
     * The flag is toggled before search, so the new request already uses the new value.
     */
    fun onClickFilterBio(query: String) {
        isBio = !isBio
        view.setStateImageBio(isBio)
        search(query)
    }

}
