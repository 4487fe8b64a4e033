/*
 * Loads the user's wish list page by page from the repository and pushes each result to a
 * ListWishesView. start resets to page 1 and fetches. Each successful page moves the page counter
 * on while more results remain, and reachEndList asks the view for the next fetch only in that
 * case. The presenter registers itself with the view's lifecycle when it can and clears the view
 * on stop, so every callback allows for a null view.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.listWishes

import garrerix.oenoneo.myoneo.data.manager.remote.ApiManagerImpl
import garrerix.oenoneo.myoneo.data.repository.WishesRepository
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.util.Log

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ListWishesPresenter(var view: ListWishesView?, private val repository: WishesRepository):
        LifecycleObserver{

    /**
     * Observing the owner's lifecycle is what makes onDestroy run at all; a view that is not a
     * LifecycleOwner is never cleared this way.
     */
    init {
        if (view is LifecycleOwner){
            (view as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    /**
     * Runs at ON_STOP, not at destroy, so repository callbacks that arrive after the stop reach no
     * view.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onDestroy(){
        view = null
    }

    private var listWine: List<WineModel> = ArrayList()

    /**
     * Next page to request. It starts at 1 and start sets it back to 1.
     */
    private var page = 1
    private var id: Int? = null
    /**
     * Set from each loaded page and checked by reachEndList before another page is asked for.
     */
    private var hasMore: Boolean = true

    fun start(idUser: Int?,view: ListWishesView?){
        this.view = view
        this.id = idUser
        // The list is loaded again from its first page, which replaces the rows shown.
        page = 1

        getWishes()
    }

    fun getWishes(){
        repository.getWishes(page,id).subscribe(object: Observer<WinePagingModel>{
            override fun onComplete() {
                view?.hideProgress()
            }

            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onNext(t: WinePagingModel) {
                listWine = t.wines
                // The page number is read before the increment below, so the view receives the
                // number of the page just loaded.
                view?.addToList(listWine,page)
                hasMore = t.hasMore
                // Example: page 1 arrives with hasMore true, so page becomes 2 and the next
                // getWishes asks for page 2; when hasMore is false the counter stays where it is.
                if (hasMore) page++
                // An empty later page leaves the rows already loaded, so it shows no empty state.
                if (t.wines.isNotEmpty() || page == 1) view?.emptyList(t.wines.isEmpty())
            }

            override fun onError(e: Throwable) {
                // An unauthorized error only asks the view to disconnect, and the progress
                // indicator is not hidden on this path.
                if (e.message == ApiManagerImpl.ERROR_UNAUTORIZED) view?.errorDisconnect()
                else{
                    Log.d("Login", "Error : ${e.message}")
                    view?.emptyList(true)
                    view?.hideProgress()
                }
            }

        })
    }

    fun removeItem(wineModel: WineModel){
        repository.removeFromWishes(wineModel.id).subscribe(object: Observer<Boolean>{
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Boolean) {

            }

            override fun onError(e: Throwable) {

            }
        })
    }

    /**
     * Does nothing once a loaded page has reported no more results.
     */
    fun reachEndList(){
        if (hasMore) view?.callWS()
    }

}
