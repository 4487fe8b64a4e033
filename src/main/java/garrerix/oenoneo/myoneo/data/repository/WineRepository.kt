/*
 * Wraps the remote API calls for wines so callers get presentation models instead of raw results.
 * Search calls pass their arguments straight to the ApiManager and map each emitted paging result
 * through the paging mapper, and a single wine goes through the wine mapper. The wishlist, cellar,
 * upload, edit and mail calls return the API's observables unchanged.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.WineMapper
import garrerix.oenoneo.myoneo.data.entity.mapper.WinePagingMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel
import io.reactivex.Observable
import java.io.File

class WineRepository(
        private val apiManager: ApiManager,
        private val wineMapper: WineMapper,
        private val winePagingMapper: WinePagingMapper) {

    /**
     * Page defaults to 1 when omitted, and each emission is turned into a WinePagingModel by the
     * paging mapper.
     */
    fun searchWines(type: Int, query: String, page: Int = 1, isBio: Boolean): Observable<WinePagingModel>? {
        return apiManager.searchWines(type, query, page, isBio).map { wineResult -> winePagingMapper.transform(wineResult) }
    }

    fun searchWinesByTag(file: File): Observable<WinePagingModel>? {
        return apiManager.searchWinesByTag(file).map { wineResult -> winePagingMapper.transform(wineResult) }
    }

    /**
     * Any of the four style criteria and the excluded ids may be null; they are forwarded
     * unchanged, with strength, liveliness, tannin and evolution in that order.
     */
    fun searchWinesByStyle(strength: Int?, liveliness: Int?, tannin: Int?, evolution: Int?, page: Int, excluded: ArrayList<Int>?, isBio: Boolean): Observable<WinePagingModel> {
        return apiManager.searchWinesStyle(strength, liveliness, tannin, evolution, page, excluded, isBio).map { winePaging -> winePagingMapper.transform(winePaging) }
    }

    fun searchWinesByStore(stores: List<Int>, page: Int, isBio: Boolean): Observable<WinePagingModel>{
        return apiManager.searchWinesByStore(stores, page, isBio).map {winePaging-> winePagingMapper.transform(winePaging) }
    }

    /**
     * The map is an identity transform, so the count emitted by the API reaches the caller as is.
     */
    fun searchWinesByStyleCount(strength: Int?, liveliness: Int?, tannin: Int?, evolution: Int?): Observable<Int> {
        return apiManager.searchWinesStyleCount(strength, liveliness, tannin, evolution).map { count -> count }
    }

    /**
     * Unlike the searches, this maps through the wine mapper's transformEntity into a single
     * WineModel.
     */
    fun getWine(id: Int, hideUserProfil: Boolean?): Observable<WineModel>? {
        return apiManager.getWine(id, hideUserProfil).map { wineEntitiy -> wineMapper.transformEntity(wineEntitiy) }
    }

    /**
     * The wish and cellar methods below add no mapping: the Boolean observables from the API are
     * returned directly.
     */
    fun addToWishes(wineID: Int): Observable<Boolean>? {
        return apiManager.addWineToWishes(wineID)
    }

    fun removeFromWishes(wineID: Int): Observable<Boolean>? {
        return apiManager.removeWineFromWishes(wineID)
    }

    fun addToCellar(wineID: Int, quantity: Int): Observable<Boolean>? {
        return apiManager.addWineToCellar(wineID, quantity)
    }

    fun removeFromCellar(wineID: Int): Observable<Boolean>? {
        return apiManager.removeWineFromCellar(wineID)
    }

    /**
     * Emits whatever String the upload call produces for the given local photo path.
     */
    fun getPictureLink(photoPath: String): Observable<String> {
        return apiManager.uploadPicture(photoPath)
    }

    fun updateWine(wineId: Int, domain: String?, batch: String?, year: String, appelation: String?, region: String?, country: String?, urlPicture: String?): Observable<Boolean>{
        return apiManager.setDataWine(wineId, domain, batch, year, appelation, region, country, urlPicture)
    }

    /**
     * Forwards every contact and quantity field, in the same order, to sendMailGustave.
     */
    fun sendMailLeBonGustave(wineId: Int, quantity: Int, department: String, firstNmae: String, lastName: String, email: String, phone: String): Observable<Boolean> {
        return apiManager.sendMailGustave(wineId, quantity, department, firstNmae, lastName, email, phone);
    }
}
