/*
 * Loads the store list through the API manager and converts it into store models with the store
 * mapper, keeping no other state.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.StoreMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.presentation.model.StoreModel

import io.reactivex.Observable

class StoreRepository(private val apiManager: ApiManager,
                      private val storeMapper: StoreMapper) {

    fun getStores(): Observable<List<StoreModel>> {
        return apiManager.getStores().map(storeMapper::transform)
    }
}
