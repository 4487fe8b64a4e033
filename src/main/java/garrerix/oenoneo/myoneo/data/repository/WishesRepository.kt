/*
 * Gives wishlist callers paged wish results and add or remove calls: getWishes maps each API
 * paging result to a WinePagingModel, while add and remove return the API's Boolean observables
 * directly.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.WinePagingMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import io.reactivex.Observable

class WishesRepository(
        private val apiManager: ApiManager,
        private val winePagingMapper: WinePagingMapper) {

    /**
     * The id may be null and is passed to the API unchanged.
     */
    fun getWishes(page: Int, id: Int?): Observable<WinePagingModel> {
        return apiManager.getWishes(page, id).map { winePaging -> winePagingMapper.transform(winePaging) }
    }
    fun addToWishes(idWine: Int): Observable<Boolean> {
        return apiManager.addWineToWishes(idWine)
    }

    fun removeFromWishes(idWine: Int): Observable<Boolean> {
        return apiManager.removeWineFromWishes(idWine)
    }
}
