/*
 * Manages the wine cellar through the API manager. Pages of cellar wines come back mapped by the
 * paging mapper, while the add, remove and bottle-count calls return the API's Boolean.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.WinePagingMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

import io.reactivex.Observable

class WineCellarRepository(
        private val apiManager: ApiManager,
        private val winePagingMapper: WinePagingMapper) {

    fun getCellar(page: Int): Observable<WinePagingModel> {
        return apiManager.getCellar(page).map(winePagingMapper::transform)
    }

    /**
     * Both addToCellar and setNbBottle send a wine id and a quantity, and the repository checks
     * neither value.
     */
    fun addToCellar(idWine: Int, quantity: Int): Observable<Boolean> {
        return apiManager.addWineToCellar(idWine, quantity)
    }

    fun removeFromCellar(idWine: Int): Observable<Boolean> {
        return apiManager.removeWineFromCellar(idWine)
    }

    fun setNbBottle(idWine: Int, quantity: Int): Observable<Boolean> {
        return apiManager.setNbBottle(idWine, quantity)
    }
}
