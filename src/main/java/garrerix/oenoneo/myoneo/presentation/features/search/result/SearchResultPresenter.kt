/*
 * Decides at construction how to fill the search-result view: show a given wine page, search by
 * stores, or search by style. Later pages and bio-filter toggles go through callWs, which makes
 * the same choice again. Both searches subscribe on the io scheduler and report to the view in the
 * same way: progress on subscribe and on complete, each page to returnResult, and errors to
 * returnError. An unauthorized error goes to errorDisconnect instead. isBio is state shared by
 * both searches, and each new request reads its current value.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.result

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.WineRepository
import garrerix.oenoneo.myoneo.presentation.features.search.SearchView
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

import android.util.Log

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SearchResultPresenter(val view : SearchView,
                            val wineRepository: WineRepository,
                            val power: Int?,
                            val vivacity: Int?,
                            val tannin: Int?,
                            val evolution: Int?,
                            val wines : WinePagingModel?,
                            val excluded : ArrayList<Int>? = null,
                            val stores: List<Int>?) {

    /**
     * Read by every repository search and flipped only by filterBioClicked, so it starts false for
     * the first load.
     */
    var isBio = false

    init {
        // Style search runs if even one style value is set; for example, tannin = 3 with the other
        // three null still searches by style.
        if(power == null && vivacity == null && tannin == null && evolution == null){
            // A given page is shown without any request; if wines is null and stores is null or
            // empty, nothing loads at all.
            if(wines != null){view.returnResult(wines)}
            else if(stores?.isNotEmpty() == true){
                getWineByStore(1)
            }

        }
        else
            getWineByStyle(power, vivacity, tannin, evolution, 1, excluded)
    }

    private fun getWineByStore(page: Int){
        // The !! holds because both callers check that stores is non-empty before calling.
        wineRepository.searchWinesByStore(stores!!, page, isBio)
                .subscribeOn(Schedulers.io())
                .subscribe(object: Observer<WinePagingModel> {
                    override fun onComplete() {
                        view.showProgress(false)
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.showProgress(true)
                    }

                    override fun onNext(t: WinePagingModel) {
                        view.returnResult(t)
                    }

                    override fun onError(e: Throwable) {
                        // Matching is on the message text against the constant; on that match,
                        // progress is not hidden here.
                        if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED)
                            view.errorDisconnect()
                        else {
                            view.showProgress(false)
                            view.returnError(e)
                            Log.d("SEARCH", "Error : " + e.message)
                        }
                    }
                })
    }

    /**
     * Page-only overload that reuses the constructor's style values and excluded list, as callWs
     * needs.
     */
    private fun getWineByStyle(page: Int) {
        getWineByStyle(power, vivacity, tannin, evolution, page, excluded)
    }

    private fun getWineByStyle(
            power: Int?,
            vivacity: Int?,
            tannin: Int?,
            evolution: Int?,
            page : Int,
            excluded: ArrayList<Int>?)
    {
        wineRepository.searchWinesByStyle(power, vivacity, tannin, evolution, page, excluded, isBio)
                .subscribeOn(Schedulers.io())
                .subscribe(object: Observer<WinePagingModel>{
                    override fun onComplete(){
                        view.showProgress(false)
                    }
                    override fun onSubscribe(d: Disposable){
                        view.showProgress(true)
                    }
                    override fun onNext(t: WinePagingModel){
                        view.returnResult(t)
                    }
                    override fun onError(e:Throwable){
                        // Same unauthorized check as the store search, so both paths log the user
                        // out the same way.
                        if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED)
                            view.errorDisconnect()
                        else {
                            view.showProgress(false)
                            view.returnError(e)
                            Log.d("SEARCH", "Error : " + e.message)
                        }

                    }
                })
}

    /**
     * Same routing as init, except that wines is never shown again. With no style values and no
     * stores (a label search's given page), there is no more to load and the progress stops.
     */
    fun callWs(page: Int) {
        if(power == null && vivacity == null && tannin == null && evolution == null) {
            if (stores?.isNotEmpty() == true) {
                getWineByStore(page)
            } else view.showProgress(false)
        }
        else
            getWineByStyle(page)
    }

    fun filterBioClicked() {
        // The flag is flipped before callWs so the new value reaches the repository, and paging
        // restarts at 1.
        isBio = !isBio
        view.setStateImageBio(isBio)
        callWs(1)
    }

}
