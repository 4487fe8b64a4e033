/*
 * Maps an optional wine profile entity to a WineProfileModel and never returns null. A null entity
 * yields a model whose strength, liveliness, tannin and evolution are all null.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.WineProfileEntity
import garrerix.oenoneo.myoneo.presentation.model.WineProfileModel

class WineProfileMapper {


    fun transform(wineProfileEntity: WineProfileEntity?): WineProfileModel {
        return WineProfileModel(wineProfileEntity?.strength, wineProfileEntity?.liveliness,
                wineProfileEntity?.tannin, wineProfileEntity?.evolution)
    }
}
