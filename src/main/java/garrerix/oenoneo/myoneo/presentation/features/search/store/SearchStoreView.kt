/*
 * Callbacks that the store-selection presenter and adapter use to drive the screen: loader, list,
 * button visibility and finishing with the chosen ids.
 */
package garrerix.oenoneo.myoneo.presentation.features.search.store

import garrerix.oenoneo.myoneo.presentation.model.StoreModel

interface SearchStoreView {

    fun setLoaderVisibility(isVisible : Boolean)
    fun setDataList(stores: List<StoreModel>)
    fun finishSelection(storesId : List<Int>)
    fun activateButton(activateButton: Boolean)

}
