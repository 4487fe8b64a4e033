/*
 * Wraps a page of wine search results into a WinePagingModel, copying hasMore and converting the
 * wines through WineMapper.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

class WinePagingMapper constructor(var wineMapper: WineMapper) {

    fun transform(searchEntity: WinePagingEntity): WinePagingModel {
        val winePaging = WinePagingModel()
        winePaging.hasMore = searchEntity.hasMore
        // Null wines become an empty list.
        winePaging.wines = wineMapper.transformEntities(searchEntity.wines)
        return winePaging
    }


}
