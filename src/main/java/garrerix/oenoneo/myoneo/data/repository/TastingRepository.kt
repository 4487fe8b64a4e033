/*
 * Wraps API manager calls for tasted wines and shared wines, covering paged listing, deleting and
 * patching tastings, and ignoring or accepting a share. Only listing and accepting map their
 * results; the other calls return the API's Boolean unchanged.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.WineMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.WinePagingMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.presentation.model.TastingModel
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

import io.reactivex.Observable

class TastingRepository(private val apiManager: ApiManager,
                        private val winePagingMapper: WinePagingMapper,
                        private val wineMapper: WineMapper) {

    fun removeTastedWine(id: Int): Observable<Boolean> {
        return apiManager.deleteTastings(id)
    }

    /**
     * id may be null and is forwarded as is to getTastings, together with the page number.
     */
    fun getTastedWine(page: Int, id: Int?): Observable<WinePagingModel>? {
        return apiManager.getTastings(page, id).map(winePagingMapper::transform)
    }

    fun patchTastedWine(wineId: Int, tasting: TastingModel): Observable<Boolean>? {
        return apiManager.patchTasting(wineId, tasting)
    }

    fun ignoreShareWine(idShare: Int): Observable<Boolean> {
        return apiManager.deleteShare(idShare)
    }

    /**
     * Accepting a share maps the returned entity with transformEntity, so callers receive the
     * shared wine as a wine model.
     */
    fun accpeteSahreWine(idShare: Int): Observable<WineModel> {
        return apiManager.acceptShare(idShare).map(wineMapper::transformEntity)
    }

}
