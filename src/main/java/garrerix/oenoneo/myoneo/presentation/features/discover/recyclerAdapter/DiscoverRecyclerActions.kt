/*
 * Callbacks the wine list adapter uses to open a wine, report a removal and signal an empty list.
 */
package garrerix.oenoneo.myoneo.presentation.features.discover.recyclerAdapter

import garrerix.oenoneo.myoneo.presentation.model.WineModel

interface DiscoverRecyclerActions {
    fun emptyList(isEmpty:Boolean)
    fun openWineSheet(wine: WineModel)
    fun removeItem(wineModel: WineModel, position: Int)
}
