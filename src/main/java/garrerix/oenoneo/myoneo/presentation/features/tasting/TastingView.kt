/*
 * Callbacks the tasting presenter drives: loader visibility, appending a page of wines, and one of
 * four list states (wines, scanner, no scanner, friend with no tastings). It also covers row
 * removal or replacement by position, errors and disconnection, and user actions on list items.
 */
package garrerix.oenoneo.myoneo.presentation.features.tasting

import garrerix.oenoneo.myoneo.presentation.model.WineModel
import garrerix.oenoneo.myoneo.presentation.model.WinePagingModel

interface TastingView {
    fun showLoader()
    fun hideLoader()
    fun addWines(winePaging: WinePagingModel)
    fun setToHadWine()
    fun setToHadScanner()
    fun setToHadNoScanner()
    fun onClickWine(item: WineModel, position: Int)
    fun errorDisconnect()
    fun shareSavor(wineId : Int)
    fun removeItem(wineModel: WineModel, position: Int)
    fun setToFriendNoTaste()
    fun removeItemAtPosition(position: Int)
    fun refuseShare(position: Int, shareId: Int)
    fun showErreurSnack(message: String)
    fun acceptShare(position: Int, sharingId: Int)
    fun replaceItemInAdapater(position: Int, t: WineModel)
    fun setVisibilityCharlesNotif(isVisible: Boolean, message: String)
}
