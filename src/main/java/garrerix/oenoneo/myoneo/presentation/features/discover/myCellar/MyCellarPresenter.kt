/*
 * Loads the cellar from the repository page by page and pushes each result to a MyCellarView. It
 * also deletes wines and sets bottle counts. When the view is a LifecycleOwner, ON_START fetches
 * the current page and ON_STOP detaches the view, so late Rx callbacks reach nothing. page and
 * hasMore carry paging state between calls: getCellar asks for page, and a reply with more to come
 * moves page on by one. Only the cellar fetch is moved onto the io scheduler here.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.myCellar

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.WineCellarRepository
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.util.Log

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MyCellarPresenter (var view: MyCellarView?, val repository: WineCellarRepository): LifecycleObserver{

    /**
     * Holds only the latest page received, not the whole list; each onNext overwrites it.
     */
    private var listWine: List<WineModel> = mutableListOf()
    /**
     * Next page to request, counted from 1. For example, page 1 arrives with hasMore true, so this
     * becomes 2. If page 2 then reports no more, it stays 2 and reachEndList stops asking.
     */
    private var page:Int = 1
    private var hasMore : Boolean = true

    /**
     * Registers only when the view is a LifecycleOwner; otherwise start and onDestroy never run,
     * and getCellar must be called directly.
     */
    init {
        if(view is LifecycleOwner){
            (view as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    /**
     * Bound to ON_STOP: later callbacks reach no view, since every call uses view?. It stops
     * observing too, since the view makes a new presenter on its next resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onDestroy() {
        (view as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        view = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start(){
        getCellar()
    }

    /**
     * The observer's onSubscribe shows progress, onNext hands each page to the view, and
     * onComplete hides progress again.
     */
    fun getCellar (){
        repository.getCellar(page)
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<WinePagingModel>{
                    override fun onComplete() {
                        view?.hideProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        view?.showProgress()
                    }

                    override fun onNext(t: WinePagingModel) {
                        // An empty first page only shows the empty state; page and hasMore are
                        // left unchanged.
                        if(t.wines.size == 0 && page == 1){
                            view?.emptyList(true)
                        }else{
                            listWine = t.wines
                            view?.addToList(listWine, page)

                            //pagination
                            hasMore = t.hasMore
                            if(hasMore){
                                page++
                            }
                            // An empty later page leaves the rows already loaded, and the empty
                            // state as it is.
                            if(t.wines.isNotEmpty()) view?.emptyList(false)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // An unauthorized error sends the user to disconnect. Every other error is
                        // logged, shows the empty state and hides progress.
                        if(e.message == ApiManagerImpl.ERROR_UNAUTORIZED){
                            view?.errorDisconnect()
                        }else{
                            Log.d("Login", "Error : ${e.message}")
                            view?.emptyList(true)
                            view?.hideProgress()
                        }
                    }

                })
    }

    /**
     * Results and errors are both ignored, so the row stays removed from the list whatever the
     * server answers.
     */
    fun removeItem(wineModel: WineModel){
        repository.removeFromCellar(wineModel.id)
                .subscribe(object: Observer<Boolean>{
                    override fun onNext(t: Boolean) {

                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                })
    }

    /**
     * Called from the scroll listener; the view's loading flag then decides whether a request
     * actually starts.
     */
    fun reachEndList() {
        if(hasMore){
            view?.callWS()
        }
    }

    /**
     * The view updates the quantity only when the repository emits true; false or an error leaves
     * the row unchanged.
     */
    fun setNbBottle(wineId: Int, nbBottle: Int){
        repository.setNbBottle(wineId, nbBottle)
                .subscribe(object : Observer<Boolean> {
                    override fun onNext(t: Boolean) {
                        if(t){
                            view?.updateWineQuantity(wineId, nbBottle)
                        }
                    }
                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                })
    }
}
