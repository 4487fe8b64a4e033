/*
 * Loads the store list as soon as it is built and hands it to the view. The loader shows on
 * subscribe and hides on complete or error. Errors only hide the loader and send nothing else to
 * the view. shareClick passes the selected ids straight to the view.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.store

import garrerix.oenoneo.myoneo.data.repository.StoreRepository
import garrerix.oenoneo.myoneo.presentation.model.StoreModel

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SearchStorePresenter(val view: SearchStoreView, val repository: StoreRepository) {

    init {
        getStores()
         }

    private fun getStores(){
        // No subscribeOn here, so the work runs on whatever thread the repository's observable
        // uses.
        repository
                .getStores()
                .subscribe( object : Observer<List<StoreModel>>{
                    override fun onNext(t: List<StoreModel>) {
                            view.setDataList(t)
                    }

                    override fun onComplete() {
                        view.setLoaderVisibility(false)
                    }

                    override fun onSubscribe(d: Disposable) {
                        view.setLoaderVisibility(true)
                    }

                    // Only the loader is hidden, so on failure the list stays empty and the button
                    // stays unchanged.
                    override fun onError(e: Throwable) {
                        view.setLoaderVisibility(false)
                    }
                })
    }

    fun shareClick(idsSelected: List<Int>) {
        view.finishSelection(idsSelected)
    }

}
